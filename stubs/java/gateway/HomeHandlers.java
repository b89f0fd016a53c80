/*
 * Answers the home-screen ws codes from the seed part named home, with register making one
 * HomeHandlers and binding each code to a handler on the GatewayStub. Lists and details are
 * deep-copied out of the seed. The update handlers change three things in place: the customer
 * records, which are copied from the seed once at construction; the caller's subscriber node; and
 * a set of clicked notification ids kept per isdn. Later reads in the same run therefore show
 * those changes.
 */
package gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Part of the API gateway stand-in (see GatewayStub): the ws codes of the home screens (hot news,
 * news, offers, notifications, account detail, subscriber and customer info, careers, hobbies,
 * device token, password change, the 3G/4G page). Seed: stubs/data/gateway-seed-home.json. The
 * subscriber and customer records are changed by the updates, so later reads show them.
 */
class HomeHandlers {

    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

    private final GatewayStub stub;
    private final ObjectNode seed;
    private final ObjectNode customers; // isdn -> customer record
    private final Map<String, Set<String>> readNotifications = new HashMap<>(); // isdn -> ids clicked

    private HomeHandlers(GatewayStub stub) {
        this.stub = stub;
        this.seed = GatewayStub.seedPart("home");
        this.customers = (ObjectNode) seed.path("customers").deepCopy();
    }

    static void register(GatewayStub stub) {
        HomeHandlers h = new HomeHandlers(stub);
        stub.on("wsGetHotNews", true, h::hotNews);
        stub.on("wsGetNews", true, (call, answer) -> answer.set("result", page(h.seed.path("news"), call, "id", "name", "iconUrl", "publishDate")));
        stub.on("wsGetNewsDetail", true, h::newsDetail);
        stub.on("wsGetNewPromotions", true, (call, answer) -> answer.set("result",
                page(h.seed.path("promotions"), call, "code", "name", "iconUrl", "shortDes", "actionType", "publishDate")));
        stub.on("wsGetPromotionInfo", true, h::promotionInfo);
        stub.on("wsGetListNotificationByIsdn", true, h::notifications);
        stub.on("wsLogClickNotification", true, h::logClickNotification);
        stub.on("wsUpdateDeviceToken", true, h::updateDeviceToken);
        stub.on("wsGetAccountsDetail", true, h::accountsDetail);
        stub.on("wsGetCurrentUsedAllServices", true, h::currentUsedAllServices);
        stub.on("wsGetCareers", true, (call, answer) -> answer.set("result", h.seed.path("careers").deepCopy()));
        stub.on("wsGetHobbies", true, (call, answer) -> answer.set("result", h.seed.path("hobbies").deepCopy()));
        stub.on("wsUpdateSubInfo", true, h::updateSubInfo);
        stub.on("WS_getAllSubInfo", true, h::allSubInfo);
        stub.on("wsUpdateCustomerInfo", true, h::updateCustomerInfo);
        stub.on("wsChangePassword", true, h::changePassword);
        stub.on("wsGetExperience3G4G", true, (call, answer) -> answer.set("result", h.seed.path("experience").deepCopy()));
    }

    private static String isdn(GatewayStub.Call call) {
        return call.subscriber.path("isdn").asText();
    }

    /**
     * Page pageNum (from 1) of pageSize items of list, each with the given fields.
     */
    private static ArrayNode page(JsonNode list, GatewayStub.Call call, String... fields) throws GatewayStub.Refusal {
        int size;
        int number;
        try {
            size = Integer.parseInt(call.param("pageSize"));
            number = Integer.parseInt(call.param("pageNum"));
        } catch (NumberFormatException e) {
            throw new GatewayStub.Refusal("E400", "Bad page.");
        }
        if (size < 1 || number < 1) {
            throw new GatewayStub.Refusal("E400", "Bad page.");
        }
        ArrayNode result = GatewayStub.mapper.createArrayNode();
        for (int i = (number - 1) * size; i < Math.min(list.size(), number * size); i++) {
            ObjectNode item = result.addObject();
            for (String field : fields) {
                item.set(field, list.get(i).path(field).deepCopy());
            }
        }
        return result;
    }

    private static JsonNode find(JsonNode list, String field, String value) {
        for (JsonNode item : list) {
            if (item.path(field).asText().equals(value)) {
                return item;
            }
        }
        return null;
    }

    // ---- hot news, news, offers

    private void hotNews(GatewayStub.Call call, ObjectNode answer) {
        int limit = call.param("limit").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(call.param("limit"));
        ArrayNode list = answer.putObject("result").putArray("ojbList");
        for (JsonNode item : seed.path("hotNews")) {
            if (list.size() < limit) {
                list.add(item.deepCopy());
            }
        }
    }

    private void newsDetail(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        JsonNode news = find(seed.path("news"), "id", call.param("newsId"));
        if (news == null) {
            throw new GatewayStub.Refusal("E404", "This news item is no longer available.");
        }
        ObjectNode result = answer.putObject("result");
        for (String field : new String[]{"id", "name", "imgDesUrl", "content"}) {
            result.set(field, news.path(field).deepCopy());
        }
    }

    private void promotionInfo(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        JsonNode promotion = find(seed.path("promotions"), "code", call.param("packageCode"));
        if (promotion == null) {
            throw new GatewayStub.Refusal("E404", "This offer has ended.");
        }
        ObjectNode result = answer.putObject("result");
        for (String field : new String[]{"code", "name", "imgDesUrl", "fullDes", "actionType", "publishDate"}) {
            result.set(field, promotion.path(field).deepCopy());
        }
    }

    // ---- notifications and device token

    private void notifications(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        ArrayNode list = page(seed.path("notifications"), call, "notificationId", "title", "message", "iconUrl", "imageUrl",
                "serviceCode", "serviceName", "notificationType", "receivedTime");
        Set<String> read = readNotifications.getOrDefault(isdn(call), new HashSet<String>());
        for (JsonNode item : list) {
            ((ObjectNode) item).put("isRead", read.contains(item.path("notificationId").asText()) ? 1 : 0);
        }
        answer.set("result", list);
    }

    private void logClickNotification(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        String id = call.param("notificationId");
        if (find(seed.path("notifications"), "notificationId", id) == null) {
            throw new GatewayStub.Refusal("E404", "Unknown notification " + id);
        }
        readNotifications.computeIfAbsent(isdn(call), k -> new HashSet<String>()).add(id);
    }

    /**
     * An empty token (no push token yet) is kept as it is.
     */
    private void updateDeviceToken(GatewayStub.Call call, ObjectNode answer) {
        call.subscriber.put("deviceToken", call.param("token"));
        call.subscriber.put("deviceOs", call.param("os"));
    }

    // ---- account detail

    private void accountsDetail(GatewayStub.Call call, ObjectNode answer) {
        JsonNode account = call.subscriber.path("account");
        ArrayNode result = answer.putArray("result");
        ObjectNode balances = result.addObject();
        balances.put("title", "Balances");
        ArrayNode values = balances.putArray("values");
        if (call.subscriber.path("subType").asInt() == 1) {
            addValue(values, "Main balance", account.path("mainAcc").asLong() + " Ks");
            addValue(values, "Bonus balance", account.path("proAcc").asLong() + " Ks");
        } else {
            addValue(values, "Charges so far", account.path("prePost").asLong() + " Ks");
            addValue(values, "Amount due", account.path("debPost").asLong() + " Ks");
        }
        ObjectNode data = result.addObject();
        data.put("title", "Data");
        addValue(data.putArray("values"), account.path("dataPkgName").asText("").isEmpty() ? "Data" : account.path("dataPkgName").asText(),
                account.path("dataVolume").asLong() + " MB");
    }

    private static void addValue(ArrayNode values, String title, String value) {
        ObjectNode item = values.addObject();
        item.put("title", title);
        item.put("value", value);
        item.put("exp", "");
    }

    /**
     * The subscribed services and data services, as the services area's ws codes answer them.
     */
    private void currentUsedAllServices(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        ArrayNode result = GatewayStub.mapper.createArrayNode();
        for (String ws : new String[]{"wsGetCurrentUsedSubServices", "wsGetCurrentUsedDataServices"}) {
            GatewayStub.Handler handler = stub.handlers.get(ws);
            if (handler != null) {
                ObjectNode part = GatewayStub.mapper.createObjectNode();
                handler.handle(call, part);
                result.addAll((ArrayNode) part.path("result"));
            }
        }
        answer.set("result", result);
    }

    // ---- subscriber info

    private void updateSubInfo(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        String email = call.param("email");
        if (!EMAIL.matcher(email).matches()) {
            throw new GatewayStub.Refusal("E400", "The email address is not valid.");
        }
        JsonNode job = find(seed.path("careers"), "id", call.param("jobId"));
        if (job == null) {
            throw new GatewayStub.Refusal("E400", "Please choose your occupation.");
        }
        JsonNode hobby = find(seed.path("hobbies"), "id", call.param("hobbyId"));
        if (hobby == null) {
            throw new GatewayStub.Refusal("E400", "Please choose your hobby.");
        }
        ObjectNode profile = (ObjectNode) call.subscriber.path("profile");
        profile.put("email", email);
        profile.put("job", job.path("name").asText());
        profile.put("hobby", hobby.path("name").asText());
    }

    // ---- customer info (ID documents)

    private ObjectNode customer(GatewayStub.Call call) throws GatewayStub.Refusal {
        JsonNode customer = customers.get(isdn(call));
        if (customer == null) {
            throw new GatewayStub.Refusal("E404", "No customer record for this number.");
        }
        return (ObjectNode) customer;
    }

    private void allSubInfo(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        ObjectNode customer = customer(call);
        if (!customer.path("idType").asText().equals(call.param("idType")) || !customer.path("idNo").asText().equals(call.param("idNo"))) {
            throw new GatewayStub.Refusal("E404", "No customer with this ID.");
        }
        answer.putObject("result").set("customer", customer.deepCopy());
    }

    /**
     * Name and ID number from customerSelfCareInfoDTO; each lstFile entry replaces the content of
     * the document with its recordTypeId, which must be editable (recordStatus 0 or 2).
     */
    private void updateCustomerInfo(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        ObjectNode customer = customer(call);
        JsonNode dto = call.params.path("customerSelfCareInfoDTO");
        String name = dto.path("name").asText("").trim();
        String idNo = dto.path("idNo").asText("").trim();
        if (name.isEmpty() || idNo.isEmpty()) {
            throw new GatewayStub.Refusal("E400", "Name and ID number are required.");
        }
        if (dto.path("custId").asLong() != customer.path("custId").asLong()) {
            throw new GatewayStub.Refusal("E403", "This customer record belongs to another number.");
        }
        Map<Integer, String> files = new HashMap<>();
        for (JsonNode file : call.params.path("lstFile")) {
            files.put(file.path("recordTypeId").asInt(), file.path("fileContent").asText(""));
        }
        for (JsonNode document : customer.path("lstDNI")) {
            String content = files.get(document.path("recordId").asInt());
            int status = document.path("recordStatus").asInt();
            if (content != null && !content.equals(document.path("content").asText())) {
                if (status != 0 && status != 2) {
                    throw new GatewayStub.Refusal("E403", "The document " + document.path("imageTitle").asText() + " cannot be changed.");
                }
                ((ObjectNode) document).put("content", content);
            }
        }
        customer.put("name", name);
        customer.put("idNo", idNo);
        call.subscriber.put("name", name);
        call.subscriber.put("idNo", idNo);
    }

    // ---- password

    private void changePassword(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        String oldPassword = call.param("oldPassword");
        String newPassword = call.param("newPassword");
        if (!call.subscriber.path("password").asText().equals(oldPassword)) {
            throw new GatewayStub.Refusal("E403", "The current password is wrong.");
        }
        if (newPassword.length() < 6) {
            throw new GatewayStub.Refusal("E400", "The new password needs at least 6 characters.");
        }
        call.subscriber.put("password", newPassword);
        GatewayStub.log(isdn(call) + " changed the password");
    }
}
