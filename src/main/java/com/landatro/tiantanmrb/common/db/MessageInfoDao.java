/*
 * Maps MessageInfo objects to the nine-column MCR_MESSAGE_INFO table with greenDAO. The table
 * holds a local auto-incremented key plus a message id, type, read flag, pid, date-time text,
 * title, content and an extra value. bindValues pushes an entity's fields into 1-based statement
 * slots, skipping nulls so they are stored as NULL. readKey and the two readEntity methods pull
 * them back by cursor offset + ordinal. The Properties list, the CREATE TABLE columns, the bind
 * slots and the cursor indexes share one order. Inserting a field means shifting every later index
 * in all of them.
 */
package com.landatro.tiantanmrb.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.landatro.tiantanmrb.home.vo.MessageInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MCR_MESSAGE_INFO".
*/
public class MessageInfoDao extends AbstractDao<MessageInfo, Long> {

    public static final String TABLENAME = "MCR_MESSAGE_INFO";

    /**
     * Properties of entity MessageInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The local key is separate from msgId below. Only _id is the primary key, so the table
         * does not stop two rows from sharing a msgId.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property msgId = new Property(1, String.class, "msgId", false, "MSG_ID");
        public final static Property msgType = new Property(2, Integer.class, "msgType", false, "MSG_TYPE");
        /**
         * Read state is kept as a nullable INTEGER; whatever number is stored, or null, is
         * returned unchanged.
         */
        public final static Property isRead = new Property(3, Integer.class, "isRead", false, "IS_READ");
        public final static Property pid = new Property(4, String.class, "pid", false, "PID");
        /**
         * The date-time is a TEXT column, so any SQL ordering on it compares strings character by
         * character, not as times.
         */
        public final static Property msgDateTime = new Property(5, String.class, "msgDateTime", false, "MSG_DATE_TIME");
        public final static Property msgTitle = new Property(6, String.class, "msgTitle", false, "MSG_TITLE");
        public final static Property msgContent = new Property(7, String.class, "msgContent", false, "MSG_CONTENT");
        /**
         * Ordinal 8 is the last column, so it binds to slot 9 and is read at offset + 8.
         */
        public final static Property extraValue = new Property(8, String.class, "extraValue", false, "EXTRA_VALUE");
    }


    public MessageInfoDao(DaoConfig config) {
        super(config);
    }
    
    public MessageInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // True yields CREATE TABLE IF NOT EXISTS, which makes the call harmless when the table
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MCR_MESSAGE_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MSG_ID\" TEXT," + // 1: msgId
                "\"MSG_TYPE\" INTEGER," + // 2: msgType
                "\"IS_READ\" INTEGER," + // 3: isRead
                "\"PID\" TEXT," + // 4: pid
                "\"MSG_DATE_TIME\" TEXT," + // 5: msgDateTime
                "\"MSG_TITLE\" TEXT," + // 6: msgTitle
                "\"MSG_CONTENT\" TEXT," + // 7: msgContent
                "\"EXTRA_VALUE\" TEXT);"); // 8: extraValue
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping removes all stored messages, and the IF EXISTS form avoids an error when the
        // table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MCR_MESSAGE_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MessageInfo entity) {
        // Clears all nine slots first, so every null field below ends up NULL rather than holding
        // a value from an earlier bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 NULL, which lets SQLite generate the key on insert.
            stmt.bindLong(1, id);
        }
 
        String msgId = entity.getMsgId();
        if (msgId != null) {
            stmt.bindString(2, msgId);
        }
 
        Integer msgType = entity.getMsgType();
        if (msgType != null) {
            // msgType and isRead are Integers widened to long for binding; for example, msgType 2
            // goes into slot 3 as INTEGER 2.
            stmt.bindLong(3, msgType);
        }
 
        Integer isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(4, isRead);
        }
 
        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(5, pid);
        }
 
        String msgDateTime = entity.getMsgDateTime();
        if (msgDateTime != null) {
            stmt.bindString(6, msgDateTime);
        }
 
        String msgTitle = entity.getMsgTitle();
        if (msgTitle != null) {
            stmt.bindString(7, msgTitle);
        }
 
        String msgContent = entity.getMsgContent();
        if (msgContent != null) {
            stmt.bindString(8, msgContent);
        }
 
        String extraValue = entity.getExtraValue();
        if (extraValue != null) {
            stmt.bindString(9, extraValue);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null only when the key column at offset is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MessageInfo readEntity(Cursor cursor, int offset) {
        // Each argument is guarded by isNull, so a NULL column becomes a null field. The argument
        // order must match MessageInfo's constructor parameter order exactly.
        MessageInfo entity = new MessageInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // msgId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // msgType
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // isRead
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // msgDateTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // msgTitle
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // msgContent
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // extraValue
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MessageInfo entity, int offset) {
        // Overwrites all nine fields of the supplied object, setting a field to null where its
        // column is NULL, so no earlier value survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMsgType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setIsRead(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setPid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMsgDateTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMsgTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMsgContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setExtraValue(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MessageInfo entity, long rowId) {
        // After an insert the generated rowId, for example 12, is written back so the object
        // carries id 12 for later updates or deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MessageInfo entity) {
        // Returns null for a null entity; otherwise returns whatever id it holds, which is null
        // before its first insert.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports to AbstractDao that existing message rows may be updated, not only inserted or
        // deleted.
        return true;
    }
    
}
