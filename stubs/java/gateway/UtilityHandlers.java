package gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Part of the API gateway stand-in (see GatewayStub): the ws codes of the utility screens (charge
 * history, top-up, MyShare, loan, stores, scratch-card claims). Seed: stubs/data/gateway-seed-utility.json.
 * Balances are the subscriber's account.mainAcc, the field wsGetSubAccountInfo answers; an open loan is
 * the subscriber's loanDebt, paid back from the next top-up. Each card code tops up once.
 */
class UtilityHandlers {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String[] KINDS = {"call", "sms", "other", "data"}; // by postType

    private final GatewayStub stub;
    private final ObjectNode seed = GatewayStub.seedPart("utility");
    /** isdn -> its charge records, each with start_time worked out from the seed's day. */
    private final Map<String, List<ObjectNode>> records = new HashMap<>();
    private final Set<String> usedCards = new HashSet<>();
    private final Set<String> claimedSerials = new HashSet<>();

    private UtilityHandlers(GatewayStub stub) {
        this.stub = stub;
        for (JsonNode r : seed.path("chargeRecords")) {
            ObjectNode record = ((ObjectNode) r).deepCopy();
            Calendar day = startOfDay(System.currentTimeMillis());
            if (record.has("monthsAgo")) {
                day.set(Calendar.DAY_OF_MONTH, 1);
                day.add(Calendar.MONTH, -record.path("monthsAgo").asInt());
                day.set(Calendar.DAY_OF_MONTH, record.path("day").asInt());
            } else {
                day.add(Calendar.DAY_OF_MONTH, -record.path("daysAgo").asInt());
            }
            record.put("start_time", day.getTimeInMillis() + record.path("minute").asLong() * 60000L);
            records.computeIfAbsent(GatewayStub.normalize(record.path("owner").asText()), k -> new ArrayList<>()).add(record);
        }
    }

    static void register(GatewayStub stub) {
        UtilityHandlers u = new UtilityHandlers(stub);
        stub.on("wsGetPostageInfo", true, u::getPostageInfo);
        stub.on("wsGetPostageDetailInfo", true, u::getPostageDetailInfo);
        stub.on("wsTopUp", true, u::topUp);
        stub.on("wsTransferMoney", true, u::transferMoney);
        stub.on("wsLoanMoney", true, u::loanMoney);
        stub.on("wsGetProvinces", true, u::getProvinces);
        stub.on("wsGetDistricts", true, u::getDistricts);
        stub.on("wsFindStoreByAddr", true, u::findStoreByAddr);
        stub.on("wsGetNearestStores", true, u::getNearestStores);
        stub.on("wsGetListProductOffer", true, u::getListProductOffer);
        stub.on("wsReceiveComplainCard", true, u::receiveComplainCard);
    }

    // ---- helpers

    private static Calendar startOfDay(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    private static String money(double amount) {
        return NumberFormat.getNumberInstance(Locale.US).format(amount) + " MMK";
    }

    private static ObjectNode account(ObjectNode subscriber) {
        return (ObjectNode) subscriber.path("account");
    }

    private static void doAction(ObjectNode answer, String userMsg) {
        ObjectNode result = answer.putObject("result");
        result.put("errorCode", 0);
        result.put("userMsg", userMsg);
    }

    private ObjectNode prepaid(String isdn) throws GatewayStub.Refusal {
        ObjectNode subscriber = stub.subscribers.get(GatewayStub.normalize(isdn));
        if (subscriber == null) {
            throw new GatewayStub.Refusal("E404", "The number " + isdn + " is not a subscriber of this network.");
        }
        if (subscriber.path("subType").asInt() != 1) {
            throw new GatewayStub.Refusal("E403", "The number " + isdn + " is not a prepaid number.");
        }
        return subscriber;
    }

    /**
     * The signed-in subscriber's records of kind whose day lies in the days of startDate..endDate.
     */
    private List<ObjectNode> recordsIn(GatewayStub.Call call, String kind) throws GatewayStub.Refusal {
        long from = startOfDay(call.param("startDate", Long::parseLong)).getTimeInMillis();
        long to = startOfDay(call.param("endDate", Long::parseLong)).getTimeInMillis() + DAY;
        if (from >= to) {
            throw new GatewayStub.Refusal("E400", "The start date must not be after the end date.");
        }
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode r : records.getOrDefault(call.subscriber.path("isdn").asText(), new ArrayList<>())) {
            long t = r.path("start_time").asLong();
            if (r.path("kind").asText().equals(kind) && t >= from && t < to) {
                found.add(r);
            }
        }
        return found;
    }

    private static double sum(List<ObjectNode> list, Boolean promo) {
        double total = 0;
        for (ObjectNode r : list) {
            if (promo == null || r.path("promo").asBoolean() == promo) {
                total += r.path("value").asDouble();
            }
        }
        return total;
    }

    // ---- charge history

    private void getPostageInfo(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        ObjectNode result = answer.putObject("result");
        if (call.param("type").equals("others")) {
            List<ObjectNode> other = recordsIn(call, "other");
            result.put("otherRc", other.size());
            result.put("otherFee", sum(other, null));
            return;
        }
        double basic = 0, prom = 0;
        for (String kind : new String[]{"call", "sms", "data"}) {
            List<ObjectNode> list = recordsIn(call, kind);
            result.put(kind + "Rc", list.size());
            result.put(kind + "Fee", sum(list, null));
            basic += sum(list, false);
            prom += sum(list, true);
        }
        // Postpaid pays its monthly fee once per month the range starts in.
        double monthlyFee = 0;
        if (call.subscriber.path("subType").asInt() == 2) {
            Calendar month = startOfDay(call.param("startDate", Long::parseLong));
            month.set(Calendar.DAY_OF_MONTH, 1);
            long end = call.param("endDate", Long::parseLong);
            for (; month.getTimeInMillis() <= end; month.add(Calendar.MONTH, 1)) {
                monthlyFee += seed.path("monthlyFee").asDouble();
            }
        }
        result.put("monthlyFee", monthlyFee);
        result.put("basic", basic);
        result.put("prom", prom);
    }

    private void getPostageDetailInfo(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        int postType = call.param("postType", Long::parseLong).intValue();
        if (postType < 0 || postType >= KINDS.length) {
            throw new GatewayStub.Refusal("E400", "Bad postType: " + postType);
        }
        List<ObjectNode> list = recordsIn(call, KINDS[postType]);
        final boolean asc = call.param("sort").equals("asc");
        list.sort((a, b) -> asc ? Long.compare(a.path("start_time").asLong(), b.path("start_time").asLong())
                : Long.compare(b.path("start_time").asLong(), a.path("start_time").asLong()));
        int size = call.param("pageSize", Long::parseLong).intValue();
        int first = (call.param("pageNum", Long::parseLong).intValue() - 1) * size;
        ArrayNode page = answer.putArray("result");
        for (int i = Math.max(first, 0); i < Math.min(first + size, list.size()); i++) {
            ObjectNode r = list.get(i);
            ObjectNode item = page.addObject();
            item.put("start_time", r.path("start_time").asLong());
            item.put("isdn", r.path("isdn").asText());
            item.put("direction", r.path("direction").asInt());
            item.put("duration", r.path("duration").asInt());
            item.put("value", r.path("value").asDouble());
        }
    }

    // ---- balance: top-up, transfer, loan

    private void topUp(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        String serial = call.param("serial");
        if (!serial.matches("[0-9]{12,16}")) {
            throw new GatewayStub.Refusal("E400", "The card code must have 12 to 16 digits.");
        }
        JsonNode card = null;
        for (JsonNode c : seed.path("cards")) {
            if (c.path("serial").asText().equals(serial)) {
                card = c;
            }
        }
        if (card == null) {
            throw new GatewayStub.Refusal("E404", "The card code " + serial + " is not valid.");
        }
        if (usedCards.contains(serial)) {
            throw new GatewayStub.Refusal("E409", "The card " + serial + " has been used already.");
        }
        ObjectNode target = prepaid(call.param("desIsdn"));
        usedCards.add(serial);
        double value = card.path("value").asDouble();
        double debt = target.path("loanDebt").asDouble();
        ObjectNode account = account(target);
        account.put("mainAcc", account.path("mainAcc").asDouble() + value - debt);
        target.put("loanDebt", 0);
        doAction(answer, "You have topped up " + money(value) + " to " + target.path("isdn").asText() + "."
                + (debt > 0 ? " Your loan of " + money(debt) + " has been paid back." : ""));
    }

    private void transferMoney(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        ObjectNode sender = call.subscriber;
        String isdn = sender.path("isdn").asText();
        ObjectNode receiver = prepaid(call.param("receiveIsdn"));
        if (receiver == sender) {
            throw new GatewayStub.Refusal("E400", "You cannot share to your own number.");
        }
        double amount = call.param("transferMoney", Double::parseDouble);
        if (amount <= 0) {
            throw new GatewayStub.Refusal("E400", "Please enter an amount.");
        }
        double balance = account(sender).path("mainAcc").asDouble();
        if (sender.path("subType").asInt() != 1 || balance < amount) {
            throw new GatewayStub.Refusal("E402", "Your balance (" + money(balance) + ") is not enough to share " + money(amount) + ".");
        }
        String otp = call.param("otp");
        if (otp.isEmpty()) {
            stub.makeOtp("transfer", isdn);
            doAction(answer, "An OTP has been sent to your number.");
            return;
        }
        if (!otp.equals(stub.otps.get("transfer:" + isdn))) {
            throw new GatewayStub.Refusal("E406", "The OTP is wrong or has expired.");
        }
        stub.otps.remove("transfer:" + isdn);
        account(sender).put("mainAcc", balance - amount);
        account(receiver).put("mainAcc", account(receiver).path("mainAcc").asDouble() + amount);
        doAction(answer, "You have shared " + money(amount) + " with " + receiver.path("isdn").asText() + ".");
    }

    private void loanMoney(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        ObjectNode subscriber = prepaid(call.subscriber.path("isdn").asText());
        if (subscriber.path("loanDebt").asDouble() > 0) {
            throw new GatewayStub.Refusal("E409", "Please pay back your loan of " + money(subscriber.path("loanDebt").asDouble()) + " first: top up.");
        }
        double amount = seed.path("loan").path("amount").asDouble();
        double fee = seed.path("loan").path("fee").asDouble();
        account(subscriber).put("mainAcc", account(subscriber).path("mainAcc").asDouble() + amount);
        subscriber.put("loanDebt", amount + fee);
        doAction(answer, "You have borrowed " + money(amount) + ". " + money(amount + fee) + " will be taken from your next top-up.");
    }

    // ---- stores

    private void getProvinces(GatewayStub.Call call, ObjectNode answer) {
        answer.set("result", seed.path("provinces").deepCopy());
    }

    private void getDistricts(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        JsonNode districts = seed.path("districts").get(call.param("provinceId"));
        if (districts == null) {
            throw new GatewayStub.Refusal("E404", "Unknown province " + call.param("provinceId"));
        }
        answer.set("result", districts.deepCopy());
    }

    /** Kilometres between two points (haversine); 0 when the device's place is unknown (999). */
    private static double distance(double lat, double lng, JsonNode store) {
        if (lat == 999 || lng == 999) {
            return 0;
        }
        double dLat = Math.toRadians(store.path("latitude").asDouble() - lat);
        double dLng = Math.toRadians(store.path("longitude").asDouble() - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(store.path("latitude").asDouble())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private void answerStores(GatewayStub.Call call, ObjectNode answer, String provinceId, String districtId, double maxKm)
            throws GatewayStub.Refusal {
        double lat = call.param("latitude", Double::parseDouble);
        double lng = call.param("longitude", Double::parseDouble);
        List<ObjectNode> found = new ArrayList<>();
        for (JsonNode s : seed.path("stores")) {
            double km = distance(lat, lng, s);
            if ((provinceId == null || s.path("provinceId").asText().equals(provinceId))
                    && (districtId == null || s.path("districtId").asText().equals(districtId)) && km <= maxKm) {
                ObjectNode store = ((ObjectNode) s).deepCopy();
                store.put("distance", km);
                found.add(store);
            }
        }
        found.sort((a, b) -> Double.compare(a.path("distance").asDouble(), b.path("distance").asDouble()));
        answer.putArray("result").addAll(found);
    }

    private void findStoreByAddr(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        String province = call.param("provinceId");
        String district = call.param("districtId");
        answerStores(call, answer, province.isEmpty() || province.equals("-1") ? null : province,
                district.isEmpty() ? null : district, Double.MAX_VALUE);
    }

    private void getNearestStores(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        answerStores(call, answer, null, null, seed.path("nearestKm").asDouble());
    }

    // ---- scratch-card claims

    private void getListProductOffer(GatewayStub.Call call, ObjectNode answer) {
        answer.putObject("result").set("lstProductOffer", seed.path("productOffers").deepCopy());
    }

    private void receiveComplainCard(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        String offerName = null;
        for (JsonNode o : seed.path("productOffers")) {
            if (o.path("productOfferingId").asText().equals(call.param("prodOfferId"))) {
                offerName = o.path("name").asText();
            }
        }
        if (offerName == null) {
            throw new GatewayStub.Refusal("E400", "Please choose the card type.");
        }
        String serial = call.param("serial");
        if (serial.isEmpty() || call.param("custName").isEmpty() || call.param("fileContent").isEmpty()) {
            throw new GatewayStub.Refusal("E400", "Please enter your name and the card serial, and add a photo of the card.");
        }
        if (!claimedSerials.add(serial)) {
            throw new GatewayStub.Refusal("E409", "The card " + serial + " has been claimed already.");
        }
        doAction(answer, "Your claim for " + offerName + " " + serial + " has been received.");
    }
}
