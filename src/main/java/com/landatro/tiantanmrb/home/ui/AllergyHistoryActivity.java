/*
 * Lets the user edit one person's allergy tags in two groups: a private group of chosen tags, and
 * a public group of allergy dictionary entries that can be checked and unchecked, with every check
 * mirrored into the private group. Tags the passed health record already has are keyed by name in
 * tagRelationMap, and removing one queues its relation in removedTags, while adding it back takes
 * it off that queue again. A search box filters dictionary names and input codes and offers to
 * create a new tag when nothing matches. The finish button either returns the chosen names to the
 * caller or posts the additions and deletions to the server.
 */
package com.landatro.tiantanmrb.home.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.db.DbManager;
import com.landatro.tiantanmrb.common.enums.DictType;
import com.landatro.tiantanmrb.common.enums.OperateType;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.TagGroup;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.home.adapter.SearchResultAdapter;
import com.landatro.tiantanmrb.home.vo.HealthArchives;
import com.landatro.tiantanmrb.home.vo.TagRelation;
import com.landatro.tiantanmrb.others.vo.Dict;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.DictSyncManager;
import com.landatro.tiantanmrb.util.Validator;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.utils.KeyboardUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description：过敏标签管理
 */
public class AllergyHistoryActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarView titleBar;

    private TagGroup privateTagGroup;
    private TagGroup publicTagGroup;

    private TextView privateAllergyText;
    private TextView publicAllergyText;

    private TextView blankHintText;
    private SearchView searchView;
    private ListView searchListView;

    /**
     * Used to hide the soft keyboard after a search result is picked.
     */
    private InputMethodManager inputMethodManager; //输入法管理器
    private HealthArchives healthArchives;
    /**
     * Rebuilt as a new list on every non-empty query text change.
     */
    private ArrayList<String> searchResults;
    /**
     * Starts as the health record's own allergy list, or stays empty when no record was passed.
     */
    private ArrayList<TagRelation> allergicTags = new ArrayList<>();
    /**
     * Maps tag name to the relation the record already holds; at submit time a private tag whose
     * name is not a key here counts as new.
     */
    private Map<String, TagRelation> tagRelationMap = new HashMap<>();
    /**
     * Existing relations queued for deletion on submit; it gets entries only from tags found in
     * tagRelationMap.
     */
    private List<TagRelation> removedTags = new ArrayList<>();
    /**
     * Allergy dictionary entries; index i matches index i of publicTagNames and publicTagInputs.
     */
    private ArrayList<Dict> dictList;
    /**
     * Filled in the same loop that adds tags to publicTagGroup, so indexOf on a name gives that
     * tag's position in the public group.
     */
    private ArrayList<String> publicTagNames = new ArrayList<>();
    private ArrayList<String> publicTagInputs = new ArrayList<>();
    /**
     * Read from the isRequestServer extra; when false, the finish and back buttons return the
     * chosen names instead of posting them.
     */
    private boolean requestServer = true; //是否请求服务器
    private String searchKeyword;
    /**
     * Text of the create row, compared with a clicked row to tell it apart from real tag names.
     */
    private String createHint;
    private ArrayList<String> selectedTags = new ArrayList<>();//用来当requestServer为false的时候记录页面点击的标签


    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_allergy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Views must be found before showAllergyTags fills them and before the search and listener
        // setup use them.
        bindViews();
        showAllergyTags();
        initSearch();
        initListeners();
    }

    @Override
    public void initViews2() {

    }


    /**
     * Looks up the views from activity_edit_allergy.
     */
    private void bindViews() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        privateTagGroup = (TagGroup) findViewById(R.id.allergic_taggroup_private);
        publicTagGroup = (TagGroup) findViewById(R.id.allergic_taggroup_public);
        privateAllergyText = (TextView) findViewById(R.id.tv_allergy_private);
        publicAllergyText = (TextView) findViewById(R.id.tv_allergy_public);
        blankHintText = (TextView) findViewById(R.id.tv_blank_allergy);
        searchView = (SearchView) findViewById(R.id.search_view);
        searchListView = (ListView) findViewById(R.id.sv_list);
    }

    private void showAllergyTags() {
        Intent intent = getIntent();
        healthArchives = (HealthArchives) intent.getSerializableExtra("healthArchives");
        requestServer = intent.getBooleanExtra("isRequestServer", true);
        // Reads dictionary entries from the local database; only if none exist does it ask
        // DictSyncManager to update from the last sync time, and it reloads only when that call
        // reports an update.
        dictList = new ArrayList<>(DbManager.getInstance(this).getDictsByType(DictType.ALLERGIC_TAG.getType()));
        if (dictList.isEmpty()) {
            DictSyncManager dictUtil = DictSyncManager.getInstance(this);
            boolean hasUpdated = dictUtil.updateDict(DictType.ALLERGIC_TAG, CacheUtils.getSyncTime(this, DictType.ALLERGIC_TAG));
            if (hasUpdated) {
                dictList = new ArrayList<>(DbManager.getInstance(this).getDictsByType(DictType.ALLERGIC_TAG.getType()));
            }
        }
        titleBar.setTitleText("过敏史");
        titleBar.setBtnLeft(R.mipmap.nav_back);
        titleBar.setBtnRight(R.mipmap.finish);
        // Cleared first so a missing record leaves an empty list.
        allergicTags.clear();
        if (healthArchives != null) {
            tagRelationMap.clear();
            removedTags.clear();
            String displayName = MainApplication.getCurrentName();
            privateAllergyText.setText(displayName + "的过敏史");

            // Replaces the list with the record's own, which may be null; the cast needs the
            // record to hold an ArrayList.
            allergicTags = (ArrayList<TagRelation>) healthArchives.getAllergic();

            // An empty list shows the blank hint in place of the private group.
            if (allergicTags == null || allergicTags.size() == 0) {
                blankHintText.setVisibility(View.VISIBLE);
                privateTagGroup.setVisibility(View.GONE);
            } else {
                blankHintText.setVisibility(View.GONE);
                privateTagGroup.setVisibility(View.VISIBLE);
                for (int i = 0; i < allergicTags.size(); i++) {
                    String tagName = allergicTags.get(i).getTagName();
                    // Each existing tag is shown and keyed by its name; if two relations share a
                    // name, the later one wins in the map.
                    privateTagGroup.addTag((CharSequence) tagName);
                    tagRelationMap.put(tagName, allergicTags.get(i));
                }
            }

        }
        publicTagNames.clear();
        publicTagInputs.clear();
        // Public tags are added in dictionary order, which keeps the group's positions aligned
        // with publicTagNames and publicTagInputs.
        for (int i = 0; i < dictList.size(); i++) {
            String tagName = dictList.get(i).getDictName();
            String tagInput = dictList.get(i).getDictInput();
            publicTagGroup.addTag((CharSequence) tagName);
            publicTagNames.add(tagName);
            publicTagInputs.add(tagInput);
        }

        // Marks each tag the person already has as checked in the public group, using its position
        // in publicTagNames.
        if (allergicTags != null) {
            for (int i = 0; i < allergicTags.size(); i++) {
                String tagName = allergicTags.get(i).getTagName();
                int position = publicTagNames.indexOf(tagName);
                publicTagGroup.setTagViewChecked(position);
            }
        }
    }

    private void initListeners() {
        titleBar.getBtnLeft().setOnClickListener(this);
        titleBar.getBtnRight().setOnClickListener(this);
        // Checking a public tag adds it to the private group, and unchecking removes it, so the
        // two groups stay in step.
        publicTagGroup.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {
            @Override
            public void onAppend(TagGroup tagGroup, String tag) {

            }

            @Override
            public void onDelete(TagGroup tagGroup, String tag) {

            }

            @Override
            public void onTagChecked(TagGroup tagGroup, String tag) {
                privateTagGroup.addTag((CharSequence) tag);
                // Checking a tag the record already had cancels its queued deletion, so submit
                // neither deletes nor re-adds it.
                if (tagRelationMap.containsKey(tag)) {
                    removedTags.remove(tagRelationMap.get(tag));
                }
                // A count of one means the group has just become non-empty, so the blank hint
                // gives way to the group.
                if (privateTagGroup.getChildCount() == 1) {
                    blankHintText.setVisibility(View.GONE);
                    privateTagGroup.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onTagUnchecked(TagGroup tagGroup, String tag) {
                privateTagGroup.removeTag(tag);
                // Unchecking an existing tag queues its relation for deletion on submit.
                if (tagRelationMap.containsKey(tag)) {
                    removedTags.add(tagRelationMap.get(tag));
                }
                if (privateTagGroup.getChildCount() == 0) {
                    privateTagGroup.setVisibility(View.GONE);
                    blankHintText.setVisibility(View.VISIBLE);
                }

            }
        });

        // Deleting a tag straight from the private group unchecks the matching public tag, shows
        // the blank hint once the group is empty, and queues an existing relation for deletion.
        privateTagGroup.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {
            @Override
            public void onAppend(TagGroup tagGroup, String tag) {

            }

            @Override
            public void onDelete(TagGroup tagGroup, String tag) {

                int position = publicTagNames.indexOf(tag);
                publicTagGroup.setTagViewUnChecked(position);
                if (tagGroup.getChildCount() == 0) {
                    tagGroup.setVisibility(View.GONE);
                    blankHintText.setVisibility(View.VISIBLE);
                }
                if (tagRelationMap.containsKey(tag)) {
                    removedTags.add(tagRelationMap.get(tag));
                }

            }

            @Override
            public void onTagChecked(TagGroup tagGroup, String tag) {

            }

            @Override
            public void onTagUnchecked(TagGroup tagGroup, String tag) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back: in local mode, the private tag names are returned with result code 1 before
            // closing; in server mode the activity just closes and nothing is posted.
            case R.id.title_btn_left:
                KeyboardUtils.hideSoftKeyboard(this, v);
                if (!requestServer) {
                    Intent mIntent = new Intent();
                    Bundle bundle = new Bundle();
                    selectedTags.clear();
                    String[] privateTags = privateTagGroup.getTags();
                    for (String tag : privateTags) {
                        selectedTags.add(tag);
                    }
                    bundle.putSerializable("tags", selectedTags);
                    mIntent.putExtras(bundle);
                    setResult(1, mIntent);
                }

                finish();
                break;

            // Finish: in local mode, the names are returned with result code 4120 and the activity
            // closes; in server mode it closes only after a successful submit.
            case R.id.title_btn_right:
                KeyboardUtils.hideSoftKeyboard(this, v);
                if (!requestServer) {
                    Intent mIntent = new Intent();
                    Bundle bundle = new Bundle();
                    selectedTags.clear();
                    // The names are copied in the private group's order into selectedTags, which
                    // is cleared first so repeated taps do not stack entries.
                    String[] privateTags = privateTagGroup.getTags();
                    for (String tag : privateTags) {
                        selectedTags.add(tag);
                    }
                    bundle.putSerializable("tags", selectedTags);
                    mIntent.putExtras(bundle);
                    setResult(4120, mIntent);
                    finish();
                } else {
                    submitAllergies();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 提交过敏史
     */
    private void submitAllergies() {
        try {
            String userId = MainApplication.getCurrentUserId();
            String pid = MainApplication.getCurrentPid();
            // Without a current user id and pid, nothing is sent and the screen stays open.
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(pid)) {
                return;
            }

            final JSONObject json = new JSONObject();
            json.put("userId", userId);
            json.put("pid", pid);
            json.put("stickId", pid);
            json.put("stickObj", 0);
            json.put("tagType", 3);
            // The tags array holds only changes, as built by buildTagsJson.
            json.put("tags", buildTagsJson());
            StringEntity stringEntity = new StringEntity(json.toString(), AppConstants.UTF8);
            Logger.d("====stringEntity: " + json.toString());
            // The URL is built with empty parameter arrays, so the path carries no query values.
            String url = ApiUrls.buildGetUrl("/app/tags/stick", new String[0], new String[0]);
            // The body is posted as JSON; the handler keeps the finish button unclickable while
            // the request is in flight and makes it clickable again on an error code or a failure.
            HttpHelper.postEntity(this, url, stringEntity, ContentType.APPLICATION_JSON.getMimeType(), new JsonTokenResponseHandler() {

                @Override
                public void onEntry(BaseEntry entry) {
                    int errCode = entry.getErrCode();
                    // An error code of zero is success: the result code 4130 is set and the screen
                    // closes; any other code leaves the screen open for another try.
                    if (errCode == 0) {
                        String dataStr = entry.getData();
                        if (null != dataStr && dataStr.length() > 1) {
                            ArrayList<TagRelation> relations = (ArrayList<TagRelation>) JSON.parseArray(dataStr, TagRelation.class);
                        }
                        Intent intent = new Intent();
                        setResult(4130, intent);
                        titleBar.getBtnRight().setClickable(true);
                        finish();
                    } else {
                        titleBar.getBtnRight().setClickable(true);
                    }
                }

                @Override
                public void onStart() {
                    titleBar.getBtnRight().setClickable(false);
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, Throwable arg2, String rawJsonData, BaseEntry errorResponse) {

                    titleBar.getBtnRight().setClickable(true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the change list: an ADD for each private tag whose name is not in tagRelationMap,
     * with orderNo set to its index in the private group and an empty tagId, then a DELETE with
     * orderNo -1 and its reId for each queued relation. Tags the record already had that are still
     * present produce no entry. Example: the record has A and B, the user deletes B and adds C,
     * and the private tags are [A, C]; the result is ADD C with orderNo 1, then DELETE B.
     */
    private JSONArray buildTagsJson() {
        JSONArray jsonArray = new JSONArray();
        try {
            String[] tags = privateTagGroup.getTags();
            if (null != tags && tags.length > 0) {
                for (int i = 0; i < tags.length; i++) {
                    if (!tagRelationMap.containsKey(tags[i])) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("operateType", OperateType.ADD.getCode().intValue());
                        jsonObject.put("orderNo", i);
                        jsonObject.put("tagName", tags[i]);
                        jsonObject.put("tagId", "");
                        jsonArray.put(jsonObject);
                    }
                }
            }

            if (!removedTags.isEmpty()) {
                for (TagRelation tr : removedTags) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("operateType", OperateType.DELETE.getCode().intValue());
                    jsonObject.put("orderNo", -1);
                    jsonObject.put("reId", tr.getReId());
                    jsonObject.put("tagName", tr.getTagName());
                    jsonObject.put("tagId", "");
                    jsonArray.put(jsonObject);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.d("===jsonArray: " + jsonArray.toString());
        return jsonArray;
    }


    private void initSearch() {
        if (searchResults != null) {
            searchResults = new ArrayList<>();
        }
        // Kept final so both listeners below can reach the same adapter.
        final SearchResultAdapter searchListAdapter = new SearchResultAdapter(this);
        searchListView.setAdapter(searchListAdapter);
        setupSearchView(searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Any non-empty text shows the result list and empty text hides it.
                if (!TextUtils.isEmpty(newText)) {
                    searchListView.setVisibility(View.VISIBLE);
                } else {
                    searchListView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(newText)) {
                    searchResults = new ArrayList<>();
                    searchResults.clear();
                    // Names containing the text come first, then names found through input codes
                    // that contain it, so a tag matching both ways is listed twice.
                    for (String tag : publicTagNames) {
                        if (tag.contains(newText)) {
                            searchResults.add(tag);
                        }
                    }
                    for (int i = 0; i < publicTagInputs.size(); i++) {
                        String taginput = publicTagInputs.get(i);
                        if (taginput.contains(newText)) {
                            // publicTagInputs and dictList share indexes, so i picks the entry
                            // that owns this input code; a null name from getNameByInput is
                            // skipped.
                            Dict dict = dictList.get(i);
                            String tagname = dict.getNameByInput(taginput);
                            if (tagname != null) {
                                searchResults.add(tagname);
                            }
                        }
                    }
                    // With no match, the list holds one create row and the typed text is saved for
                    // it; for example, typing a word that matches nothing lists only the row
                    // offering to create it.
                    if (searchResults == null || searchResults.size() == 0) {
                        createHint = "没有包含\"" + newText + "\"的过敏史，点击创建";
                        searchKeyword = newText;
                        searchResults.add(createHint);
                    }
                    searchListAdapter.setSearchResults(searchResults);
                } else {
                    searchListView.setVisibility(View.GONE);
                }
                // Returning true tells SearchView that the change was handled here.
                return true;
            }
        });
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Rows hold plain strings, either tag names or the create row's text.
                String label = (String) searchListAdapter.getItem(position);
                String[] tags = privateTagGroup.getTags();
                List<String> checkedTags = new ArrayList<>();
                for (String tag : tags) {
                    checkedTags.add(tag);
                }
                // A label already in the private group is not added again, but the code below
                // still runs, so the public tag is checked and the list is closed.
                if (!checkedTags.contains(label)) {
                    if (label.equals(createHint)) {
                        // The typed keyword must pass Validator.isNormalString; if it fails, a
                        // toast is shown and the method returns with the list still open.
                        boolean isNormal = Validator.isNormalString(searchKeyword);
                        if (!isNormal) {
                            CommonUtils.showToastRes(R.string.tips_unnormal_string);
                            return;
                        }
                        privateTagGroup.addTag((CharSequence) searchKeyword);
                        // A created name that matches a tag the record already had cancels that
                        // tag's queued deletion instead of counting as new.
                        if (tagRelationMap.containsKey(searchKeyword)) {
                            removedTags.remove(tagRelationMap.get(searchKeyword));
                        }
                        if (privateTagGroup.getChildCount() == 1) {
                            blankHintText.setVisibility(View.GONE);
                            privateTagGroup.setVisibility(View.VISIBLE);
                        }

                    } else {
                        privateTagGroup.addTag((CharSequence) label);

                        if (tagRelationMap.containsKey(label)) {
                            removedTags.remove(tagRelationMap.get(label));
                        }
                        if (privateTagGroup.getChildCount() == 1) {
                            blankHintText.setVisibility(View.GONE);
                            privateTagGroup.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // A label that is a dictionary name is also checked in the public group; a created
                // name is not in publicTagNames and is skipped.
                int position1 = publicTagNames.indexOf(label);
                if (position1 != -1) {
                    publicTagGroup.setTagViewChecked(position1);
                }
                searchListView.setVisibility(View.GONE);
                // Hides the keyboard opened by the search field.
                inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    private void setupSearchView(SearchView search_view) {
        // Not iconified, so the field stays expanded, and the submit button is hidden because
        // results update as the user types.
        search_view.setIconifiedByDefault(false);
        search_view.setSubmitButtonEnabled(false);
        int searchSrcTextId = R.id.search_src_text;
        // The inner text field and search icon are found by the support library's SearchView ids
        // so they can be restyled.
        SearchView.SearchAutoComplete searchEditText = (SearchView.SearchAutoComplete) search_view.findViewById(searchSrcTextId);
        ImageView searchIcon = (ImageView) search_view.findViewById(R.id.search_mag_icon);
        searchIcon.setImageResource(R.mipmap.search);
        searchEditText.setTextColor(getResources().getColor(R.color.textcolor_light));
        // TextView.setTextSize with only a number treats it as scaled pixels.
        searchEditText.setTextSize(13);
        search_view.setQueryHint(Html.fromHtml("<font color = #8da0ad>搜索或创建过敏史</font>"));
    }

}
