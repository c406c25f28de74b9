/*
 * Stand-in for the app's API server (AppConfig.API_BASE_URL) and its consult/pay server
 * (ApiUrls.buildSecondary*), run on this machine: an HTTP server on 127.0.0.1 (the JDK's
 * com.sun.net.httpserver) that answers every path, GET or POST, from a JSON data file, and keeps
 * every request it received in order. Test source only: the tests and the start runner use it.
 *
 * The data file maps a path, written as in ApiUrls (the ##x.y.z## marker may be left out), to
 * what it answers:
 *   {"errCode":0,"errMsg":"","data":...}   the app's envelope; data as BaseEntry.getData() reads it
 *                                          (an object or array here reaches the app as its JSON text)
 *   {"errCode":3,"errMsg":"token expired"} an error reply
 *   {"file":"some/file.png","contentType":"image/png"}  the bytes of a file (relative to the data
 *                                          file's folder), for the image, document and DICOM streams
 *   {"base64":"...","contentType":"image/jpeg"}  bytes given in base64 (a picture that a write keeps)
 *   [answer, answer, ...]                  answers served in turn; the last one repeats
 * An answer may add "status" (the HTTP status, 200 by default). A path with no entry answers
 * errCode 0 with empty data. A key matches a request whose path ends with it, so any base path
 * (for instance AppConfig's /patientapi) goes in front; a key may add "?name=value&..." that the
 * request's parameters must hold. Keys that start with "_" are comments. "${server}" in an answer
 * becomes http://127.0.0.1:<port>. The member and record writes change the lists that getAttentions
 * and clinic_visit/list answer, tags/stick the allergies that get_health_info answers, and the
 * message, share, card, photo, evaluation and avatar writes what their screens load again, for the
 * server's run (see write, stick and keep). The visits' report tags and the categories (get_report_type,
 * select_by_report_class) are counted from the documents that select_by_visit holds; the consult
 * history pages by messageTime.
 */
package com.landatro.tiantanmrb.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ApiServer {

    public static final String DEFAULT_DATA_FILE = "stubs/server/data.json";
    public static final String SERVER_MARK = "${server}";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String SELECT_BY_VISIT = "/app/doc/select_by_visit";
    /** The report types' names and values by code, as the app's ReportTypeEnum gives them. */
    private static final String[] REPORT_TYPE_NAMES = {"其它", "检验", "检查", "", "病理", "处方", "病历", "体检"};
    private static final String[] REPORT_TYPE_VALUES = {"other", "examine", "inspect", "", "pathology", "recipe", "medical_record", "physical_examination"};

    private final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();
    private final List<Request> requests = new ArrayList<Request>();
    private File baseDir = new File(".");
    private HttpServer server;
    private PrintStream echo;
    private int lastId = 90000;

    /** Entries from stubs/server/data.json when that file is there (the working folder is the project's). */
    public ApiServer() {
        File file = new File(DEFAULT_DATA_FILE);
        if (file.isFile()) {
            load(file);
        }
    }

    public ApiServer(File dataFile) {
        load(dataFile);
    }

    public ApiServer start() {
        return start(0);
    }

    public synchronized ApiServer start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** A real base URL (e.g. AppConfig.API_BASE_URL) with its scheme and host swapped for this server's. */
    public String urlFor(String realBaseUrl) {
        String path = URI.create(realBaseUrl).getRawPath();
        return getUrl() + (path == null ? "" : path);
    }

    /** Adds the entries of a data file (replacing those of the same keys); its folder becomes the base of "file" answers. */
    public ApiServer load(File dataFile) {
        String text;
        try {
            text = new String(Files.readAllBytes(dataFile.toPath()), UTF8);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + dataFile, e);
        }
        baseDir = dataFile.getAbsoluteFile().getParentFile();
        JSONObject data = JSON.parseObject(text, Feature.OrderedField);
        for (Map.Entry<String, Object> item : data.entrySet()) {
            if (!item.getKey().startsWith("_")) {
                setEntry(item.getKey(), item.getValue());
            }
        }
        return this;
    }

    /** Sets what a path answers, from JSON text: an answer object or an array of answers served in turn. */
    public ApiServer put(String path, String entryJson) {
        setEntry(path, JSON.parse(entryJson, Feature.OrderedField));
        return this;
    }

    /** Sets a path to answer errCode 0 with the given data (a JSON text, or an object that fastjson writes). */
    public ApiServer putData(String path, Object data) {
        JSONObject answer = new JSONObject(true);
        answer.put("errCode", 0);
        answer.put("errMsg", "");
        answer.put("data", data instanceof String ? JSON.parse((String) data, Feature.OrderedField) : data);
        setEntry(path, answer);
        return this;
    }

    public ApiServer putError(String path, int errCode, String errMsg) {
        JSONObject answer = new JSONObject(true);
        answer.put("errCode", errCode);
        answer.put("errMsg", errMsg);
        setEntry(path, answer);
        return this;
    }

    public ApiServer remove(String path) {
        synchronized (entries) {
            entries.remove(normalize(path));
        }
        return this;
    }

    private void setEntry(String key, Object value) {
        List<Object> answers = new ArrayList<Object>();
        if (value instanceof JSONArray) {
            answers.addAll((JSONArray) value);
        } else {
            answers.add(value);
        }
        synchronized (entries) {
            entries.put(normalize(key), new Entry(normalize(key), answers));
        }
    }

    /** Every request so far, in order. */
    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    /** The requests to a path (written as in ApiUrls, with or without its version marker), in order. */
    public List<Request> getRequests(String path) {
        List<Request> found = new ArrayList<Request>();
        for (Request request : getRequests()) {
            if (request.isFor(path)) {
                found.add(request);
            }
        }
        return found;
    }

    /** The latest request to a path, or null. */
    public Request lastRequest(String path) {
        List<Request> found = getRequests(path);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Waits until a request to the path has come (or the time is up) and returns the latest one, or null. */
    public Request awaitRequest(String path, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (requests) {
            while (true) {
                Request request = lastRequest(path);
                long left = end - System.currentTimeMillis();
                if (request != null || left <= 0) {
                    return request;
                }
                try {
                    requests.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }

    public void clearRequests() {
        synchronized (requests) {
            requests.clear();
        }
    }

    /** Prints every request so far, one a line. */
    public void printRequests(PrintStream out) {
        for (Request request : getRequests()) {
            out.println(request);
        }
    }

    /** Prints each request as it comes (null: quiet). */
    public void setEcho(PrintStream out) {
        echo = out;
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] reply;
        String contentType = "application/json;charset=UTF-8";
        int status = 200;
        try {
            URI uri = exchange.getRequestURI();
            byte[] body = readAll(exchange.getRequestBody());
            Request request = new Request(exchange.getRequestMethod(), uri.getPath(), uri.getRawQuery(),
                    exchange.getRequestHeaders().getFirst("api-version"), new String(body, UTF8));
            synchronized (requests) {
                requests.add(request);
                requests.notifyAll();
            }
            if (echo != null) {
                echo.println(request);
            }
            JSONObject answer = nextAnswer(request);
            if (answer == null) {
                answer = new JSONObject(true);
            }
            if (answer.containsKey("status")) {
                status = answer.getIntValue("status");
            }
            if (answer.containsKey("base64")) {
                contentType = answer.getString("contentType");
                reply = Base64.getDecoder().decode(answer.getString("base64"));
            } else if (answer.containsKey("file")) {
                File file = new File(answer.getString("file"));
                if (!file.isAbsolute()) {
                    file = new File(baseDir, answer.getString("file"));
                }
                contentType = answer.containsKey("contentType") ? answer.getString("contentType")
                        : URLConnection.guessContentTypeFromName(file.getName());
                if (contentType == null) {
                    contentType = "application/octet-stream";
                }
                if (file.isFile()) {
                    reply = Files.readAllBytes(file.toPath());
                } else {
                    status = 404;
                    contentType = "text/plain;charset=UTF-8";
                    reply = ("no file " + file).getBytes(UTF8);
                }
            } else {
                JSONObject envelope = new JSONObject(true);
                envelope.put("errCode", 0);
                envelope.put("errMsg", "");
                envelope.put("data", "");
                envelope.putAll(answer);
                envelope.remove("status");
                reply = JSON.toJSONString(envelope).replace(SERVER_MARK, getUrl()).getBytes(UTF8);
            }
        } catch (RuntimeException e) {
            status = 500;
            contentType = "text/plain;charset=UTF-8";
            reply = String.valueOf(e).getBytes(UTF8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** The entry whose path is the longest tail of the request's path, and whose parameters the request holds; else a write's item. */
    private JSONObject nextAnswer(Request request) {
        synchronized (entries) {
            JSONObject written = write(request);
            Entry best = match(request);
            if (best == null) {
                return written;
            }
            Object answer = best.current();
            best.served++;
            JSONObject found = answer instanceof JSONObject ? (JSONObject) answer : new JSONObject(true);
            if (request.isFor("/consult/physician/selectapphistorymsgs") && found.get("data") instanceof JSONArray) {
                return olderThan(found, request.getParam("messageTime"));
            }
            return request.isFor("/app/clinic_visit/list") ? forMember(found, request.getParam("pid")) : found;
        }
    }

    /**
     * A clinic_visit/list answer holds the visits of every member: a copy with the asked member's own (by patientId),
     * each with the icons ("examine:1,inspect:2", by the value of each reportType) and reportCount of the documents
     * that select_by_visit holds for it.
     */
    private JSONObject forMember(JSONObject answer, String pid) {
        if (!(answer.get("data") instanceof JSONObject) || !answer.getJSONObject("data").containsKey("content")) {
            return answer;
        }
        JSONObject copy = JSON.parseObject(answer.toJSONString(), Feature.OrderedField);
        JSONArray visits = copy.getJSONObject("data").getJSONArray("content");
        visits.removeIf(each -> pid != null && !pid.equals(((JSONObject) each).getString("patientId")));
        for (Object each : visits) {
            Entry read = match(new Request("GET", SELECT_BY_VISIT, "visitId=" + ((JSONObject) each).get("visitId"), null, ""));
            List<String> icons = new ArrayList<String>();
            int count = 0;
            for (Object group : read == null ? new JSONArray() : ((JSONObject) read.current()).getJSONArray("data")) {
                String type = ((JSONObject) group).getString("reportType");
                int size = ((JSONObject) group).getJSONArray("docIndexs").size();
                icons.add((type != null && type.matches("[0-7]") ? REPORT_TYPE_VALUES[Integer.parseInt(type)] : "notclass") + ":" + size);
                count += size;
            }
            ((JSONObject) each).put("icons", String.join(",", icons));
            ((JSONObject) each).put("reportCount", String.valueOf(count));
        }
        return copy;
    }

    /** A history answer (the consult server's messages, newest first) without those sent at or after messageTime (none: all). */
    private static JSONObject olderThan(JSONObject answer, String messageTime) {
        JSONObject copy = JSON.parseObject(answer.toJSONString(), Feature.OrderedField);
        if (messageTime != null && !messageTime.isEmpty()) {
            copy.getJSONArray("data").removeIf(each -> ((JSONObject) each).getLongValue("msgTimestamp") >= Long.parseLong(messageTime));
        }
        return copy;
    }

    private Entry match(Request request) {
        Entry best = null;
        int bestScore = -1;
        for (Entry entry : entries.values()) {
            int score = entry.score(request);
            if (score > bestScore) {
                best = entry;
                bestScore = score;
            }
        }
        return best;
    }

    /**
     * The member and record writes change the list that getAttentions or clinic_visit/list answers
     * next (for the write's parameters) in place, so that the app's reload shows them: add and create
     * put a new item (a new pid; or a new visitRecordId, also its visitId, of the posted pid's self-built visit with
     * no reports yet) with the posted fields, a member's patientName as its name; update puts the
     * posted fields into the item of that pid or visitRecordId; delete removes the posted ones.
     * Answers the added or changed item; null for a delete; for another path, what keep answers.
     */
    private JSONObject write(Request request) {
        JSONObject kept = keep(request);
        if (!request.getPath().matches(".*/app/(patient/(add|update|delete)|clinic_visit/(create|update|delete))")) {
            return kept;
        }
        JSONObject posted = request.getBody().startsWith("{") ? JSON.parseObject(request.getBody(), Feature.OrderedField) : new JSONObject(true);
        posted.putAll(parseParams(request.getQuery()));
        boolean member = request.getPath().contains("/app/patient/");
        String key = member ? "pid" : "visitRecordId";
        Entry read = match(new Request("POST", member ? "/app/user/getAttentions" : "/app/clinic_visit/list", request.getQuery(), null, request.getBody()));
        JSONObject answer = (JSONObject) read.current();
        JSONArray list = member ? answer.getJSONArray("data") : answer.getJSONObject("data").getJSONArray("content");
        if (request.getPath().endsWith("/delete")) {
            List<Object> gone = member ? posted.getJSONArray("pids") : Arrays.asList(posted.get(key));
            list.removeIf(each -> gone.contains(((JSONObject) each).get(key)));
            return null;
        }
        JSONObject item = new JSONObject(true);
        if (posted.containsKey(key)) {
            item = find(list, key, posted.getString(key));
        } else {
            item.put(key, String.valueOf(++lastId));
            if (!member) {
                item.put("visitId", item.get(key));
                item.put("patientId", posted.get("pid"));
                item.put("dataResoure", 2);
                item.put("icons", "");
            }
            list.add(item);
        }
        if (member) {
            item.put("name", posted.get("patientName"));
        }
        item.putAll(posted);
        return dataAnswer(item);
    }

    private static JSONObject dataAnswer(Object data) {
        JSONObject answer = new JSONObject(true);
        answer.put("data", data);
        return answer;
    }

    /**
     * The allergy, message, share, card, photo, evaluation and avatar writes change what their
     * screens load again. stick changes the allergies (see stick); single_delete, clear (all messages, or the posted pid's) and set_read_state change the
     * messages of every p_list answer; stop_share and batch_del_bind_card remove their items from
     * every share and card list; add_share_record puts a row in front of the share list, named from
     * its document and member. updateImgs keeps each posted picture as a document of its visit (see
     * file), its picture answered by stream_array for its docrowkey; deleteImg removes a document and
     * updateImgReportType moves it to the group of its new reportType. savevote keeps the vote that
     * getvotebyconsultid answers for its remarkObjId; modify_headicon keeps the picture that get_image
     * answers for the headIcon that the login answer gives the user. Answers the kept or moved
     * documents; null for the others and another path. The member's category reads answer from the
     * documents that select_by_visit holds: get_report_type counts them by type and class (see
     * reportTypes), select_by_report_class lists those of one type and class, or of the type when
     * no class is posted, 20 a page.
     */
    private JSONObject keep(Request request) {
        switch (request.getPath().substring(request.getPath().lastIndexOf('/') + 1)) {
            case "stick":
                stick(request);
                return null;
            case "single_delete":
                removeAll("/app/message/p_list", message -> request.getParam("msgId").equals(message.getString("msgId")));
                return null;
            case "clear":
                String pid = request.getParam("pid");
                removeAll("/app/message/p_list", message -> pid == null || pid.isEmpty() || pid.equals(message.getString("pid")));
                return null;
            case "set_read_state":
                for (JSONArray messages : lists("/app/message/p_list")) {
                    JSONObject message = find(messages, "msgId", request.getParam("msgId"));
                    if (message != null) {
                        message.put("isRead", Integer.valueOf(request.getParam("isRead")));
                    }
                }
                return null;
            case "stop_share":
                removeAll("/app/shareCtrl/get_share_record_list", share -> request.getParam("id").equals(share.getString("share_id")));
                return null;
            case "add_share_record":
                JSONObject posted = (JSONObject) request.getJsonBody();
                JSONObject share = new JSONObject(true);
                share.put("share_id", posted.get("share_id"));
                share.put("doc_index_id", posted.get("doc_index_id"));
                share.put("share_url", posted.get("share_url"));
                share.put("share_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                JSONObject group = groupOf(posted.getString("doc_index_id"));
                if (group != null) {
                    share.put("report_name", find(group.getJSONArray("docIndexs"), "docId", posted.getString("doc_index_id")).get("reportName"));
                    share.put("report_type", group.get("reportTypeName"));
                }
                JSONObject members = (JSONObject) match(new Request("POST", "/app/user/getAttentions", null, null, "")).current();
                JSONObject member = find(members.getJSONArray("data"), "pid", posted.getString("pid"));
                share.put("patient_name", member == null ? "" : member.get("name"));
                JSONObject shares = (JSONObject) match(new Request("GET", "/app/shareCtrl/get_share_record_list", "uid=" + posted.get("uid"), null, "")).current();
                shares.getJSONArray("data").add(0, share);
                return null;
            case "batch_del_bind_card":
                JSONArray cards = JSON.parseArray(request.getBody());
                removeAll("/app/patient/get_bind_card_list", card -> cards.contains(card.getString("bindCardId")));
                return null;
            case "updateImgs":
                JSONArray documents = new JSONArray();
                for (Object each : ((JSONObject) request.getJsonBody()).getJSONArray("doucuments")) {
                    JSONObject photo = (JSONObject) each;
                    JSONObject doc = new JSONObject(true);
                    doc.put("docId", "DOC" + ++lastId);
                    doc.put("patientId", photo.get("pid"));
                    doc.put("docRowkey", "rk-" + lastId);
                    doc.put("hospitalNo", photo.get("hospitalNo"));
                    doc.put("visitId", photo.get("visitId"));
                    doc.put("reportType", photo.get("reportType"));
                    doc.put("reportClass", photo.get("reportClass"));
                    doc.put("fileType", photo.get("fileType"));
                    doc.put("resourceFlag", 1);
                    doc.put("existFlag", 1);
                    doc.put("dataResource", 2);
                    doc.put("reportDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    file(doc, photo.getString("reportTypeName"), photo.getString("reportClassName"));
                    JSONObject page = new JSONObject(true);
                    page.put("orderNo", "1");
                    page.put("reportValue", photo.get("doc"));
                    putData("/app/doc/stream_array?docrowkey=" + doc.get("docRowkey"), new JSONArray(Collections.<Object>singletonList(page)));
                    JSONObject document = new JSONObject(true);
                    document.putAll(doc);
                    document.put("reportNamePath", photo.get("reportName"));
                    documents.add(document);
                }
                return dataAnswer(documents);
            case "deleteImg":
            case "updateImgReportType":
                String docId = request.getParam("docIndexId");
                JSONObject from = groupOf(docId);
                if (from == null) {
                    return null;
                }
                JSONObject doc = find(from.getJSONArray("docIndexs"), "docId", docId);
                from.getJSONArray("docIndexs").remove(doc);
                for (JSONArray groups : lists(SELECT_BY_VISIT)) {
                    groups.removeIf(each -> ((JSONObject) each).getJSONArray("docIndexs").isEmpty());
                }
                if (request.isFor("/app/clinic_visit/deleteImg")) {
                    return null;
                }
                doc.put("reportType", request.getParam("reportType"));
                doc.put("reportClass", request.getParam("reportClass"));
                file(doc, REPORT_TYPE_NAMES[Integer.parseInt(request.getParam("reportType"))], request.getParam("reportClass"));
                return dataAnswer(doc);
            case "savevote":
                JSONObject vote = (JSONObject) request.getJsonBody();
                vote.put("remarkId", "RM" + ++lastId);
                vote.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                putData("/consult/order/getvotebyconsultid?consultBillId=" + vote.get("remarkObjId"), vote);
                return null;
            case "get_report_type":
                return dataAnswer(reportTypes(request.getParam("pid")));
            case "select_by_report_class":
                return dataAnswer(ofReportClass(request));
            case "modify_headicon":
                JSONObject icon = (JSONObject) request.getJsonBody();
                JSONObject user = ((JSONObject) match(new Request("POST", "/app/user/login", null, null, "")).current()).getJSONObject("data");
                if (icon.getString("userId").equals(user.getString("userId"))) {
                    JSONObject picture = new JSONObject(true);
                    picture.put("base64", icon.get("headIcon"));
                    picture.put("contentType", "image/jpeg");
                    setEntry("/app/get_image?imageName=" + user.get("headIcon"), picture);
                }
                return null;
            default:
                return null;
        }
    }

    /**
     * Puts a document into the group of its reportType in what select_by_visit answers for its visit
     * (a group made when the visit has none; an empty answer made for a visit with no entry), named
     * as the app names a photo that waits to upload, without "_待上传".
     */
    private void file(JSONObject doc, String reportTypeName, String reportClassName) {
        doc.put("reportName", "图片_" + reportClassName + reportTypeName);
        Entry read = match(new Request("GET", SELECT_BY_VISIT, "visitId=" + doc.get("visitId"), null, ""));
        JSONArray groups = read == null ? new JSONArray() : ((JSONObject) read.current()).getJSONArray("data");
        if (read == null) {
            putData(SELECT_BY_VISIT + "?visitId=" + doc.get("visitId"), groups);
        }
        JSONObject group = find(groups, "reportType", doc.getString("reportType"));
        if (group == null) {
            group = new JSONObject(true);
            group.put("reportType", doc.get("reportType"));
            group.put("reportTypeName", reportTypeName);
            group.put("docIndexs", new JSONArray());
            groups.add(group);
        }
        group.getJSONArray("docIndexs").add(doc);
    }

    /** The group of the select_by_visit answers that holds a document, or null. */
    private JSONObject groupOf(String docId) {
        for (JSONObject group : groups()) {
            if (find(group.getJSONArray("docIndexs"), "docId", docId) != null) {
                return group;
            }
        }
        return null;
    }

    /** The groups (a reportType's documents) of every select_by_visit answer. */
    private List<JSONObject> groups() {
        List<JSONObject> groups = new ArrayList<JSONObject>();
        for (JSONArray list : lists(SELECT_BY_VISIT)) {
            for (Object group : list) {
                groups.add((JSONObject) group);
            }
        }
        return groups;
    }

    /**
     * A member's documents counted as get_report_type answers them: one item for each reportType (its count, and its
     * group's reportTypeName) with its reportClasses, one for each class that a document names (its count).
     */
    private JSONArray reportTypes(String pid) {
        JSONArray types = new JSONArray();
        for (JSONObject group : groups()) {
            for (Object each : group.getJSONArray("docIndexs")) {
                JSONObject document = (JSONObject) each;
                if (!pid.equals(document.getString("patientId"))) {
                    continue;
                }
                JSONObject type = count(types, "reportType", group.getString("reportType"), "reportTypeCount");
                type.put("reportTypeName", group.get("reportTypeName"));
                type.putIfAbsent("reportClasses", new JSONArray());
                String reportClass = document.getString("reportClass");
                if (reportClass != null && !reportClass.isEmpty()) {
                    count(type.getJSONArray("reportClasses"), "reportClass", reportClass, "reportClassCount");
                }
            }
        }
        return types;
    }

    /** A page (20 a page, by the posted currentPage) of the posted member's documents of the posted reportType and reportClass (none: all its classes). */
    private JSONObject ofReportClass(Request request) {
        List<Object> found = new ArrayList<Object>();
        String reportClass = request.getParam("reportClass");
        for (JSONObject group : groups()) {
            for (Object each : group.getJSONArray("docIndexs")) {
                JSONObject document = (JSONObject) each;
                if (request.getParam("pid").equals(document.getString("patientId")) && request.getParam("reportType").equals(group.getString("reportType"))
                        && (reportClass == null || reportClass.isEmpty() || reportClass.equals(document.getString("reportClass")))) {
                    found.add(document);
                }
            }
        }
        int currentPage = Integer.parseInt(request.getParam("currentPage"));
        JSONObject page = new JSONObject(true);
        page.put("currentPage", currentPage);
        page.put("content", found.subList(Math.min(found.size(), (currentPage - 1) * 20), Math.min(found.size(), currentPage * 20)));
        return page;
    }

    /** The item of a list whose key holds the value, added when there is none, its count one more. */
    private static JSONObject count(JSONArray list, String key, String value, String countKey) {
        JSONObject item = find(list, key, value);
        if (item == null) {
            item = new JSONObject(true);
            item.put(key, value);
            list.add(item);
        }
        item.put(countKey, item.getIntValue(countKey) + 1);
        return item;
    }

    /** The lists in every answer of a path's entries: the data, or its content. */
    private List<JSONArray> lists(String path) {
        List<JSONArray> lists = new ArrayList<JSONArray>();
        for (Entry entry : entries.values()) {
            for (Object answer : pathFor(entry.path, path) ? entry.answers : Collections.emptyList()) {
                Object data = answer instanceof JSONObject ? ((JSONObject) answer).get("data") : null;
                data = data instanceof JSONObject ? ((JSONObject) data).get("content") : data;
                if (data instanceof JSONArray) {
                    lists.add((JSONArray) data);
                }
            }
        }
        return lists;
    }

    /** Removes the items that match from every list that a path's entries answer. */
    private void removeAll(String path, Predicate<JSONObject> gone) {
        for (JSONArray list : lists(path)) {
            list.removeIf(each -> gone.test((JSONObject) each));
        }
    }

    /** The item of a list whose key holds the value (compared as text), or null. */
    private static JSONObject find(JSONArray list, String key, String value) {
        for (Object each : list) {
            if (value != null && value.equals(((JSONObject) each).getString(key))) {
                return (JSONObject) each;
            }
        }
        return null;
    }

    /**
     * A tags/stick post changes the "allergic" list that get_health_info answers next for the posted
     * pid: a tag of operateType 1 (add) becomes a relation with a new reId, its tagName and orderNo and
     * the posted tagType; one of operateType 3 (delete) removes the relation of its reId.
     */
    private void stick(Request request) {
        JSONObject posted = JSON.parseObject(request.getBody(), Feature.OrderedField);
        Entry read = match(new Request("GET", "/app/health/get_health_info", request.getQuery(), null, request.getBody()));
        JSONArray allergic = ((JSONObject) read.current()).getJSONObject("data").getJSONArray("allergic");
        for (Object each : posted.getJSONArray("tags")) {
            JSONObject tag = (JSONObject) each;
            if (tag.getIntValue("operateType") == 3) {
                allergic.removeIf(relation -> tag.get("reId").equals(((JSONObject) relation).get("reId")));
            } else if (tag.getIntValue("operateType") == 1) {
                JSONObject relation = new JSONObject(true);
                relation.put("reId", "R" + ++lastId);
                relation.put("tagType", posted.get("tagType"));
                relation.put("tagName", tag.get("tagName"));
                relation.put("orderNo", tag.get("orderNo"));
                allergic.add(relation);
            }
        }
    }

    static String normalize(String key) {
        return key.replaceAll("##[^#]*##", "");
    }

    static boolean pathFor(String requestPath, String path) {
        String wanted = normalize(path);
        return requestPath.equals(wanted) || (wanted.startsWith("/") && requestPath.endsWith(wanted));
    }

    static Map<String, String> parseParams(String text) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                params.put(name, value);
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static class Entry {
        final String path;
        final Map<String, String> params;
        final List<Object> answers;
        int served;

        Entry(String key, List<Object> answers) {
            int q = key.indexOf('?');
            this.path = q < 0 ? key : key.substring(0, q);
            this.params = parseParams(q < 0 ? null : key.substring(q + 1));
            this.answers = answers;
        }

        /** The answer that the next request is served: the last one repeats. */
        Object current() {
            return answers.get(Math.min(served, answers.size() - 1));
        }

        /** -1 when the entry does not fit the request; else the longer path and the more parameters, the higher. */
        int score(Request request) {
            if (answers.isEmpty() || !pathFor(request.getPath(), path)) {
                return -1;
            }
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (!param.getValue().equals(request.getParam(param.getKey()))) {
                    return -1;
                }
            }
            return path.length() * 100 + params.size();
        }
    }

    /** One request as the server received it. */
    public static class Request {
        private final String method;
        private final String path;
        private final String query;
        private final String apiVersion;
        private final String body;

        Request(String method, String path, String query, String apiVersion, String body) {
            this.method = method;
            this.path = path;
            this.query = query == null ? "" : query;
            this.apiVersion = apiVersion;
            this.body = body;
        }

        public String getMethod() {
            return method;
        }

        /** The path as received, with the base path in front (e.g. /patientapi/app/token). */
        public String getPath() {
            return path;
        }

        /** The raw query string ("" when none). */
        public String getQuery() {
            return query;
        }

        /** The api-version header, or null when the request had none. */
        public String getApiVersion() {
            return apiVersion;
        }

        public String getBody() {
            return body;
        }

        /** A parameter of the query, else of a form or JSON body; null when absent. */
        public String getParam(String name) {
            String value = parseParams(query).get(name);
            if (value == null && !body.startsWith("{") && !body.startsWith("[")) {
                value = parseParams(body).get(name);
            } else if (value == null && body.startsWith("{")) {
                value = JSON.parseObject(body).getString(name);
            }
            return value;
        }

        /** The body parsed as JSON (a JSONObject or JSONArray), for JSON posts. */
        public Object getJsonBody() {
            return JSON.parse(body);
        }

        /** Whether this request went to the path (written as in ApiUrls, with or without its version marker). */
        public boolean isFor(String path) {
            return pathFor(this.path, path);
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : "?" + query)
                    + (apiVersion == null || apiVersion.isEmpty() ? "" : " [api-version " + apiVersion + "]")
                    + (body.isEmpty() ? "" : " " + body);
        }
    }

    /** Runs the server alone: ApiServer [data file] [port]; prints each request until stopped. */
    public static void main(String[] args) throws Exception {
        ApiServer apiServer = new ApiServer(new File(args.length > 0 ? args[0] : DEFAULT_DATA_FILE));
        apiServer.setEcho(System.out);
        apiServer.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("API server stand-in at " + apiServer.getUrl());
        Thread.currentThread().join();
    }
}
