package gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

/**
 * Part of the API gateway stand-in (see GatewayStub): the ws codes of the service screens (the
 * services and buy-packs tabs, the VAS pages and the app list). Catalogue from
 * stubs/data/gateway-seed-services.json; each subscriber's subscribed codes (services or packages)
 * are kept on the subscriber as "services", changed by wsDoActionService.
 */
class ServiceHandlers {

    private final ObjectNode seed = GatewayStub.seedPart("services");
    /** The wsDoActionService handler registered before this part (data plans): gets the codes not in this catalogue. */
    private GatewayStub.Handler otherActions;

    static void register(GatewayStub stub) {
        ServiceHandlers h = new ServiceHandlers();
        for (Map.Entry<String, ObjectNode> entry : stub.subscribers.entrySet()) {
            ArrayNode codes = entry.getValue().putArray("services");
            for (JsonNode code : h.seed.path("subscribed").path(entry.getKey())) {
                codes.add(code.asText());
            }
        }
        stub.on("wsGetServices", true, (call, answer) -> answer.set("result", h.groups("serviceGroups", call.subscriber)));
        stub.on("wsGetBuyPacks", true, (call, answer) -> answer.set("result", h.groups("packGroups", call.subscriber)));
        stub.on("wsGetServicesByGroup", true, h::servicesByGroup);
        stub.on("wsGetCurrentUsedSubServices", true, (call, answer) -> answer.set("result", h.subscribedList(call.subscriber, false)));
        stub.on("wsGetCurrentUsedDataServices", true, (call, answer) -> answer.set("result", h.subscribedList(call.subscriber, true)));
        stub.on("wsGetServiceDetail", true, h::serviceDetail);
        h.otherActions = stub.handlers.get("wsDoActionService");
        stub.on("wsDoActionService", true, h::doAction);
        stub.on("wsGetAdvancedServiceInfo", true, h::advancedServiceInfo);
        stub.on("wsGetServiceFuntionPage", true, h::functionPage);
        stub.on("wsGetAllApps", true, h::allApps);
    }

    // ---- catalogue

    private JsonNode service(String code) {
        for (JsonNode service : seed.path("services")) {
            if (service.path("code").asText().equals(code)) {
                return service;
            }
        }
        return null;
    }

    /**
     * The service a package code belongs to, or null.
     */
    private JsonNode serviceOfPackage(String code) {
        for (JsonNode service : seed.path("services")) {
            for (JsonNode pack : service.path("packages")) {
                if (pack.path("code").asText().equals(code)) {
                    return service;
                }
            }
        }
        return null;
    }

    private static JsonNode pack(JsonNode service, String code) {
        for (JsonNode pack : service.path("packages")) {
            if (pack.path("code").asText().equals(code)) {
                return pack;
            }
        }
        return null;
    }

    private static boolean has(ObjectNode subscriber, String code) {
        for (JsonNode c : subscriber.path("services")) {
            if (c.asText().equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Subscribed by its own code or through one of its packages.
     */
    private static boolean subscribed(ObjectNode subscriber, JsonNode service) {
        if (has(subscriber, service.path("code").asText())) {
            return true;
        }
        for (JsonNode pack : service.path("packages")) {
            if (has(subscriber, pack.path("code").asText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A list row (ModelServiceItem).
     */
    private ObjectNode item(JsonNode service, ObjectNode subscriber) {
        ObjectNode item = GatewayStub.mapper.createObjectNode();
        item.put("code", service.path("code").asText());
        item.put("name", service.path("name").asText());
        item.put("shortDes", service.path("shortDes").asText());
        item.put("iconUrl", service.path("iconUrl").asText());
        item.put("isRegisterAble", service.path("isRegisterAble").asInt());
        item.put("isMultPlan", service.path("packages").size() > 0);
        item.put("alreadyRegistered", subscribed(subscriber, service));
        item.put("state", 0);
        return item;
    }

    private ArrayNode groups(String key, ObjectNode subscriber) {
        ArrayNode result = GatewayStub.mapper.createArrayNode();
        for (JsonNode group : seed.path(key)) {
            ObjectNode out = result.addObject();
            out.put("groupCode", group.path("groupCode").asText());
            out.put("groupName", group.path("groupName").asText());
            ArrayNode services = out.putArray("services");
            for (JsonNode code : group.path("services")) {
                services.add(item(service(code.asText()), subscriber));
            }
        }
        return result;
    }

    private void servicesByGroup(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        String groupId = call.param("serviceGroupId");
        if (groupId.isEmpty()) {
            throw new GatewayStub.Refusal("E400", "No service group given.");
        }
        for (String key : new String[]{"serviceGroups", "packGroups"}) {
            for (JsonNode group : groups(key, call.subscriber)) {
                if (group.path("groupCode").asText().equals(groupId)) {
                    answer.set("result", group.path("services"));
                    return;
                }
            }
        }
        throw new GatewayStub.Refusal("E404", "Unknown service group " + groupId + ".");
    }

    /**
     * The subscriber's services of one kind: data services (buy-packs tab) or the others.
     */
    private ArrayNode subscribedList(ObjectNode subscriber, boolean data) {
        ArrayNode result = GatewayStub.mapper.createArrayNode();
        for (JsonNode service : seed.path("services")) {
            if (service.path("data").asBoolean() == data && subscribed(subscriber, service)) {
                result.add(item(service, subscriber));
            }
        }
        return result;
    }

    private JsonNode requiredService(GatewayStub.Call call) throws GatewayStub.Refusal {
        String code = call.param("serviceCode");
        if (code.isEmpty()) {
            throw new GatewayStub.Refusal("E400", "No service given.");
        }
        JsonNode service = service(code);
        if (service == null) {
            throw new GatewayStub.Refusal("E404", "Unknown service " + code + ".");
        }
        return service;
    }

    private void serviceDetail(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        JsonNode service = requiredService(call);
        ObjectNode detail = answer.putObject("result");
        for (String key : new String[]{"code", "name", "imgDesUrl", "fullDes", "price", "webLink"}) {
            detail.put(key, service.path(key).asText());
        }
        detail.put("isRegisterAble", service.path("isRegisterAble").asInt());
        detail.put("state", 0);
        ArrayNode packages = detail.putArray("packages");
        for (JsonNode pack : service.path("packages")) {
            ObjectNode out = packages.addObject();
            for (String key : new String[]{"code", "name", "price", "shortDes", "fullDes", "iconUrl"}) {
                out.put(key, pack.path(key).asText());
            }
            out.put("regisState", has(call.subscriber, pack.path("code").asText()));
            out.put("state", 0);
        }
    }

    // ---- actions

    /**
     * actionType 0 registers, 1 cancels the service or package serviceCode, as its isRegisterAble
     * allows. Registering charges a prepaid main account the price. Answers a ModelDoAction.
     */
    private void doAction(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        String code = call.param("serviceCode");
        String actionType = call.param("actionType");
        if (code.isEmpty()) {
            throw new GatewayStub.Refusal("E400", "No service given.");
        }
        if (!actionType.equals("0") && !actionType.equals("1")) {
            throw new GatewayStub.Refusal("E400", "Unknown action " + actionType + ".");
        }
        boolean register = actionType.equals("0");
        JsonNode service = service(code);
        JsonNode target = service;
        if (service == null) {
            service = serviceOfPackage(code);
            if (service == null && otherActions != null) {
                otherActions.handle(call, answer);
                return;
            }
            if (service == null) {
                throw new GatewayStub.Refusal("E404", "Unknown service " + code + ".");
            }
            target = pack(service, code);
        } else if (register && service.path("packages").size() > 0) {
            throw new GatewayStub.Refusal("E400", "Please choose one of the packages of " + service.path("name").asText() + ".");
        }
        String name = target.path("name").asText();
        int allowed = service.path("isRegisterAble").asInt();
        if (allowed == 0 || (register && allowed == 2) || (!register && allowed == 1)) {
            throw new GatewayStub.Refusal("E403", name + " can't be " + (register ? "registered" : "cancelled") + " in the app.");
        }
        ObjectNode subscriber = call.subscriber;
        if (register == has(subscriber, code)) {
            throw new GatewayStub.Refusal("E409", register ? "You already use " + name + "." : "You don't use " + name + ".");
        }
        if (register) {
            long price = target.path("price").asText().isEmpty() ? 0 : Long.parseLong(target.path("price").asText());
            if (subscriber.path("subType").asInt() == 1) {
                ObjectNode account = (ObjectNode) subscriber.path("account");
                long balance = account.path("mainAcc").asLong();
                if (balance < price) {
                    throw new GatewayStub.Refusal("E402", "Your balance is too low for " + name + ".");
                }
                account.put("mainAcc", balance - price);
            }
            ((ArrayNode) subscriber.path("services")).add(code);
        } else {
            ArrayNode codes = (ArrayNode) subscriber.path("services");
            for (int i = 0; i < codes.size(); i++) {
                if (codes.get(i).asText().equals(code)) {
                    codes.remove(i);
                    break;
                }
            }
        }
        ObjectNode result = answer.putObject("result");
        result.put("errorCode", 0);
        result.put("message", "Success");
        result.put("userMsg", register ? "You have subscribed to " + name + "." : "You have cancelled " + name + ".");
    }

    // ---- VAS pages and apps

    private void advancedServiceInfo(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        String code = call.param("serviceCode");
        JsonNode page = seed.path("vasPages").get(code);
        if (code.isEmpty() || page == null) {
            throw new GatewayStub.Refusal("E404", "The service " + code + " has no page.");
        }
        answer.putObject("result").put("servicePage", page.asText());
    }

    /**
     * The HTML of functionName of serviceCode, showing whether the subscriber uses the service.
     */
    private void functionPage(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        JsonNode service = requiredService(call);
        JsonNode html = seed.path("functionPages").path(service.path("code").asText()).get(call.param("functionName"));
        if (html == null) {
            throw new GatewayStub.Refusal("E404", "Unknown function " + call.param("functionName") + ".");
        }
        String status = subscribed(call.subscriber, service) ? "Active" : "Not active";
        answer.putObject("result").put("serviceFunctionPage", html.asText().replace("%STATUS%", status));
    }

    private void allApps(GatewayStub.Call call, ObjectNode answer) {
        ObjectNode result = answer.putObject("result");
        result.set("apps", seed.path("apps").deepCopy());
        result.set("adBanner", seed.path("adBanner").deepCopy());
    }
}
