// Stand-in for the app's backend server (not rebuilt): a small HTTP server on 127.0.0.1 answering JDHttpClient's requests from in-memory state seeded from stubs/data/server.json.
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

/**
 * Answers every request from one synchronized handler. api/ bodies, form or multipart, are parsed
 * into a map and answered by name from in-memory JSON state as infoCode, message and data. page/
 * paths get HTML, and other paths get stored upload bytes or an 8x8 placeholder PNG. Each path is
 * logged without its leading slash. Write requests edit the state in place, so tests, markPaid and
 * addReply see each other's changes. Paging is 1-based with 20 per page unless count is given, and
 * unknown names answer 404.
 */
public class StubServer {
    private static final int PAGE = 20;
    private final HttpServer http;
    private final JSONObject state;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final byte[] placeholder;
    /** Consultations the billing stand-in answers paid for: only those a test's own markPaid names. */
    private final Set<Long> billed = new HashSet<>();
    private long nextId = 5000;

    private StubServer(int port) throws IOException {
        state = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/data/server.json")), StandardCharsets.UTF_8));
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, new Color(0xF4, 0x8F, 0xB1).getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        placeholder = png.toByteArray();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public JSONObject state() {
        return state;
    }

    public List<String> requests() {
        return requests;
    }

    public synchronized void markPaid(long consultId) {
        find("consultations", consultId).put("paid", true);
        billed.add(consultId);
    }

    public synchronized void addReply(long consultId, String type, String content) {
        JSONObject r = new JSONObject();
        r.put("id", nextId++);
        r.put("consultId", consultId);
        r.put("type", type);
        r.put("content", content);
        r.put("imageList", "");
        r.put("isRead", "0");
        state.getJSONArray("replies").add(r);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        requests.add(path);
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] out;
        String type = "application/json; charset=UTF-8";
        if (path.startsWith("api/")) {
            Map<String, Object> p = new HashMap<>();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/")) parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9), p);
            else for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] a = kv.split("=", 2);
                if (a.length == 2) p.put(a[0], URLDecoder.decode(a[1], "UTF-8"));
            }
            out = JSON.toJSONString(answer(path.substring(4), p), SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("page/")) {
            type = "text/html; charset=UTF-8";
            out = ("<html><body><h1>" + path.substring(5) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
        } else {
            type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            Object stored = state.getJSONObject("uploads").get(path);
            out = stored != null ? (byte[]) stored : placeholder;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JSONObject answer(String name, Map<String, Object> p) {
        JSONObject c = p.containsKey("consultId") ? find("consultations", Long.parseLong((String) p.get("consultId"))) : null;
        switch (name) {
            case "reqReplyList": {
                JSONArray list = new JSONArray();
                for (Object o : state.getJSONArray("replies")) if (((JSONObject) o).getLongValue("consultId") == c.getLongValue("id")) list.add(o);
                return ok(list);
            }
            case "setReplyStatus": {
                JSONObject r = find("replies", Long.parseLong((String) p.get("replyId")));
                r.put("isRead", p.get("status"));
                return ok(r);
            }
            case "consultReply":
                if (!c.getBooleanValue("paid")) return answer(300, "请先支付", "-3");
                if ("0".equals(c.getString("consulttimes"))) return answer(301, "追问次数已用完", "0");
                JSONObject r = new JSONObject();
                r.put("id", nextId++);
                r.put("consultId", c.get("id"));
                r.put("type", p.get("type"));
                r.put("content", p.get("content"));
                r.put("imageList", p.get("imageUrls"));
                r.put("isRead", "1");
                state.getJSONArray("replies").add(r);
                c.put("consulttimes", String.valueOf(Integer.parseInt(c.getString("consulttimes")) - 1));
                return ok("success");
            case "reqCancelConsulation":
                c.put("currentStatus", 3);
                return ok("success");
            case "reqDeleteConsultation":
                if (c.getIntValue("currentStatus") != -1) return answer(400, "该提问不能删除", "fail");
                state.getJSONArray("consultations").remove(c);
                state.getJSONArray("replies").removeIf(o -> ((JSONObject) o).getLongValue("consultId") == c.getLongValue("id"));
                return ok("success");
            case "reqUploadPhotos": {
                JSONArray list = new JSONArray();
                for (Object bytes : (List<?>) p.get("files")) {
                    String path = "upload/" + (state.getJSONObject("uploads").size() + 1) + ".jpg";
                    state.getJSONObject("uploads").put(path, bytes);
                    list.add(new JSONObject().fluentPut("path", path));
                }
                return ok(list);
            }
            case "requestDocList": {
                JSONArray all = new JSONArray(), consulted = new JSONArray();
                for (Object o : page(state.getJSONArray("doctors"), p, Integer.parseInt((String) p.get("count"))).getJSONArray("result")) {
                    JSONObject d = (JSONObject) o;
                    StringBuilder skill = new StringBuilder();
                    for (String code : d.getString("goodProject").split(",")) if (!code.isEmpty()) skill.append(skill.length() > 0 ? "," : "").append(state.getJSONObject("codes").getString(code));
                    all.add(new JSONObject().fluentPut("doctorId", d.get("id")).fluentPut("doctorName", d.get("realName")).fluentPut("picture", d.get("headImg"))
                            .fluentPut("position", role(d)).fluentPut("hospitalName", d.get("hospitalName")).fluentPut("price", String.format("￥%.2f", d.getIntValue("price") / 100.0))
                            .fluentPut("replyCounts", d.get("replyCounts")).fluentPut("goodSkill", skill.toString()).fluentPut("judgeCount", d.get("judgeCount")).fluentPut("judgeScore", d.get("judgeScore")));
                }
                for (Object o : state.getJSONArray("consultations")) {
                    JSONObject d = find("doctors", ((JSONObject) o).getLongValue("doctorId"));
                    JSONObject e = new JSONObject().fluentPut("doctorId", d.get("id")).fluentPut("doctorName", d.get("realName")).fluentPut("doctorImg", d.get("headImg")).fluentPut("doctorRole", role(d));
                    if (!consulted.contains(e)) consulted.add(e);
                }
                return ok(new JSONObject().fluentPut("all", all).fluentPut("consulted", consulted).toJSONString());
            }
            case "reqDocByCode": {
                JSONArray list = new JSONArray();
                for (Object o : state.getJSONArray("doctors")) if (((JSONObject) o).getString((String) p.get("field")).contains((String) p.get("code"))) list.add(o);
                return ok(list);
            }
            case "reqDoctorList": {
                JSONArray list = new JSONArray();
                for (Object o : state.getJSONArray("doctors")) {
                    JSONObject d = (JSONObject) o;
                    if (d.getString("hospitalId").equals(p.get("hospitalId")) || "".equals(p.get("hospitalId"))) list.add(d);
                }
                return ok(page(list, p, PAGE));
            }
            case "reqHospitalList":
                return ok(new JSONObject().fluentPut("result", state.getJSONArray("hospitals")).fluentPut("hasNext", false));
            case "reqGetCodeList":
                return ok(state.getJSONObject("codes").toJSONString());
            case "reqRollingPicList": {
                JSONArray list = new JSONArray();
                for (Object o : state.getJSONArray("rollingPics")) {
                    JSONObject pic = (JSONObject) ((JSONObject) o).clone();
                    if (pic.containsKey("other")) pic.put("other", baseUrl() + pic.getString("other"));
                    list.add(pic.toJSONString());
                }
                return ok(list);
            }
            case "reqGoodNews":
                return ok(state.getJSONArray("goodNews"));
            case "reqHosList": {
                final double lng = number(p.get("lng")), lat = number(p.get("lat"));
                JSONArray list = new JSONArray(new ArrayList<>(state.getJSONArray("hospitals")));
                list.sort((a, b) -> Double.compare(distance((JSONObject) a, lng, lat), distance((JSONObject) b, lng, lat)));
                return ok(new JSONObject().fluentPut("hospitalList", list).fluentPut("default", list.get(0)));
            }
            case "reqDynamicList":
                return ok(page(state.getJSONArray("dynamics"), p, PAGE));
            case "reqConsultList": {
                JSONArray list = new JSONArray();
                for (Object o : state.getJSONArray("consultations")) {
                    JSONObject e = (JSONObject) ((JSONObject) o).clone();
                    e.put("doctor", find("doctors", e.getLongValue("doctorId")));
                    list.add(e);
                }
                return ok(page(list, p, PAGE));
            }
            case "reqDoctorInfo": {
                String id = (String) p.get("doctorId");
                JSONObject doctor = id.matches("\\d+") ? find("doctors", Long.parseLong(id)) : null;
                return doctor != null ? ok(doctor) : answer(404, "没有找到该医生", null);
            }
            case "reqBindHospital":
                state.getJSONObject("user").put("hospital", find("hospitals", Long.parseLong((String) p.get("hospitalId"))));
                return ok(state.getJSONObject("user"));
            case "reqPay":
                return ok(billed.contains(c.getLongValue("id")) ? "success" : "unpaid");
            case "reqDocReview":
                state.getJSONArray("reviews").add(new JSONObject().fluentPut("consultId", c.get("id")).fluentPut("score", p.get("score")).fluentPut("content", p.get("content")));
                c.put("reviewStatus", 1);
                return ok("success");
            case "reqUpdateQuestion":
                c.put("content", p.get("content"));
                return ok("success");
            default:
                return answer(404, "unknown request " + name, null);
        }
    }

    private JSONObject find(String key, long id) {
        for (Object o : state.getJSONArray(key)) if (((JSONObject) o).getLongValue("id") == id) return (JSONObject) o;
        return null;
    }

    private String role(JSONObject doctor) {
        return new String[]{"主任医师", "副主任医师", "主治医师", "住院医师", "助理医师", "其他"}[doctor.getIntValue("docRole") - 1];
    }

    private static JSONObject page(JSONArray list, Map<String, Object> p, int size) {
        int from = Math.min((Integer.parseInt((String) p.get("page")) - 1) * size, list.size()), to = Math.min(from + size, list.size());
        return new JSONObject().fluentPut("result", new JSONArray(list.subList(from, to))).fluentPut("hasNext", to < list.size());
    }

    private static double number(Object text) {
        return text == null || "".equals(text) ? 0 : Double.parseDouble((String) text);
    }

    private static double distance(JSONObject h, double lng, double lat) {
        return Math.hypot(h.getDoubleValue("lng") - lng, h.getDoubleValue("lat") - lat);
    }

    private static JSONObject ok(Object data) {
        return answer(200, "success", data);
    }

    private static JSONObject answer(int code, String message, Object data) {
        return new JSONObject().fluentPut("infoCode", code).fluentPut("message", message).fluentPut("data", data);
    }

    /** Text fields go into p; every file part's bytes go into the list p.get("files"). */
    private static void parseMultipart(byte[] body, String boundary, Map<String, Object> p) {
        List<byte[]> files = new CopyOnWriteArrayList<>();
        p.put("files", files);
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), content = part.substring(split + 4, part.length() - 2);
            if (head.contains("filename=")) files.add(content.getBytes(StandardCharsets.ISO_8859_1));
            else p.put(head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1"), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }
}
