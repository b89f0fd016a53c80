package gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Part of the API gateway stand-in (see GatewayStub): the ws codes of the buy screens (data, numbers, SIM).
 * Seed: stubs/data/gateway-seed-buy.json. A subscriber's data plan is the package named by its
 * account.dataPkgName; purchases take account.mainAcc (prepaid) or add to account.debPost (postpaid),
 * the same fields wsGetSubAccountInfo answers. Numbers bought or reserved leave the pool; kits used
 * leave the stock.
 */
class BuyHandlers {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final GatewayStub stub;
    private final ObjectNode seed = GatewayStub.seedPart("buy");
    private final Set<String> takenNumbers = new HashSet<>();
    private final Set<String> usedKits = new HashSet<>();

    private BuyHandlers(GatewayStub stub) {
        this.stub = stub;
    }

    static void register(GatewayStub stub) {
        BuyHandlers buy = new BuyHandlers(stub);
        stub.on("wsGetDataAccountDetail", true, buy::getDataAccountDetail);
        stub.on("wsGetDataPackageInfo", true, buy::getDataPackageInfo);
        stub.on("wsGetAllDataPackages", true, buy::getAllDataPackages);
        stub.on("wsDoBuyData", true, buy::doBuyData);
        stub.on("wsDoActionService", true, buy::doDataAction);
        stub.on("wsGetServiceInfo", true, buy::getServiceInfo);
        stub.on("wsFindIsdnToBuy", true, buy::findIsdnToBuy);
        stub.on("wsRegisterBuyIsdn", true, buy::registerBuyIsdn);
        stub.on("wsDoBuyIsdn", true, buy::doBuyIsdn);
        stub.on("wsDoChangeSIM", true, buy::doChangeSim);
        stub.on("wsDoLockCallGoIsdn", true, buy::doLockCallGo);
        stub.on("wsSearchIsdnWithPattern", true, buy::searchIsdnWithPattern);
        stub.on("wsReceiveOrderIsdn", true, buy::receiveOrderIsdn);
    }

    // ---- helpers

    JsonNode dataPackage(String code) {
        for (JsonNode p : seed.path("dataPackages")) {
            if (p.path("code").asText().equals(code)) {
                return p;
            }
        }
        return null;
    }

    private JsonNode currentPackage(ObjectNode subscriber) {
        String name = subscriber.path("account").path("dataPkgName").asText("");
        for (JsonNode p : seed.path("dataPackages")) {
            if (!name.isEmpty() && p.path("name").asText().equals(name)) {
                return p;
            }
        }
        return null;
    }

    private static ObjectNode account(GatewayStub.Call call) {
        return (ObjectNode) call.subscriber.path("account");
    }

    private static String money(double amount) {
        return NumberFormat.getNumberInstance(Locale.US).format(amount) + " MMK";
    }

    /**
     * Prepaid: takes amount from the main balance, refused when it is short. Postpaid: adds it to the bill.
     */
    private static void charge(GatewayStub.Call call, double amount) throws GatewayStub.Refusal {
        checkBalance(call, amount);
        ObjectNode account = account(call);
        if (call.subscriber.path("subType").asInt() == 1) {
            account.put("mainAcc", account.path("mainAcc").asDouble() - amount);
        } else {
            account.put("debPost", account.path("debPost").asDouble() + amount);
        }
    }

    private static void checkBalance(GatewayStub.Call call, double amount) throws GatewayStub.Refusal {
        double balance = account(call).path("mainAcc").asDouble();
        if (call.subscriber.path("subType").asInt() == 1 && balance < amount) {
            throw new GatewayStub.Refusal("E402", "Your balance (" + money(balance) + ") is not enough: " + money(amount) + " is needed.");
        }
    }

    private static void doAction(ObjectNode answer, int errorCode, String userMsg) {
        ObjectNode result = answer.putObject("result");
        result.put("errorCode", errorCode);
        result.put("userMsg", userMsg);
    }

    private String isdn(GatewayStub.Call call) {
        return call.subscriber.path("isdn").asText();
    }

    /**
     * An empty otp makes one for purpose (sent by SMS: the log); otherwise it must be the last one made.
     * True when the otp was checked.
     */
    private boolean otpStep(String purpose, String isdn, String otp, ObjectNode answer) throws GatewayStub.Refusal {
        if (otp.isEmpty()) {
            stub.makeOtp(purpose, isdn);
            doAction(answer, 0, "An OTP has been sent to your number.");
            return false;
        }
        String expected = stub.otps.get(purpose + ":" + isdn);
        if (expected == null || !expected.equals(otp)) {
            throw new GatewayStub.Refusal("E406", "The OTP is wrong or has expired.");
        }
        stub.otps.remove(purpose + ":" + isdn);
        return true;
    }

    private JsonNode number(String isdn) {
        for (JsonNode n : seed.path("numbers")) {
            if (n.path("isdn").asText().equals(isdn) && !takenNumbers.contains(isdn)) {
                return n;
            }
        }
        return null;
    }

    private JsonNode kit(String serial) {
        for (JsonNode k : seed.path("kits")) {
            if (k.path("serial").asText().equals(serial) && !usedKits.contains(serial)) {
                return k;
            }
        }
        return null;
    }

    /**
     * The kit of serial, whose printed number must be isdnOfKit when one is given.
     */
    private JsonNode checkKit(String serial, String isdnOfKit) throws GatewayStub.Refusal {
        JsonNode kit = kit(serial);
        if (kit == null) {
            throw new GatewayStub.Refusal("E404", "No unused SIM has the serial " + serial + ".");
        }
        if (!isdnOfKit.isEmpty() && !kit.path("isdn").asText().equals(GatewayStub.normalize(isdnOfKit))) {
            throw new GatewayStub.Refusal("E400", "The phone number does not match the SIM with serial " + serial + ".");
        }
        return kit;
    }

    // ---- data

    private void getDataAccountDetail(GatewayStub.Call call, ObjectNode answer) {
        ObjectNode account = account(call);
        ObjectNode result = answer.putObject("result");
        String volume = String.valueOf((long) account.path("dataVolume").asDouble());
        result.put("totalVolume", volume);
        ArrayNode packages = result.putArray("dataPackages");
        JsonNode current = currentPackage(call.subscriber);
        if (current != null) {
            ObjectNode p = packages.addObject();
            p.put("name", current.path("name").asText());
            p.put("code", current.path("code").asText());
            if (!call.subscriber.has("dataExpire")) {
                call.subscriber.put("dataExpire", System.currentTimeMillis() + current.path("validDays").asLong() * DAY);
            }
            p.put("expiredDate", String.valueOf(call.subscriber.path("dataExpire").asLong()));
            p.put("volume", volume);
            p.set("pakagesToBuy", current.path("levels").deepCopy());
        }
    }

    private void getDataPackageInfo(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        JsonNode p = dataPackage(call.param("packageCode"));
        if (p == null) {
            throw new GatewayStub.Refusal("E404", "Unknown data plan " + call.param("packageCode"));
        }
        boolean current = p == currentPackage(call.subscriber);
        ObjectNode result = answer.putObject("result");
        result.put("name", p.path("name").asText());
        result.put("code", p.path("code").asText());
        result.put("imgDesUrl", p.path("imgDesUrl").asText());
        result.put("fullDes", p.path("fullDes").asText());
        result.put("regState", current ? 1 : 0);
        // 2: the plan in use can be cancelled; 0: nothing to cancel
        result.put("enableAct", current ? 2 : 0);
    }

    private void getAllDataPackages(GatewayStub.Call call, ObjectNode answer) {
        JsonNode current = currentPackage(call.subscriber);
        ArrayNode result = answer.putArray("result");
        for (JsonNode p : seed.path("dataPackages")) {
            ObjectNode item = result.addObject();
            item.put("name", p.path("name").asText());
            item.put("code", p.path("code").asText());
            item.put("iconUrl", p.path("iconUrl").asText());
            item.put("shortDes", p.path("shortDes").asText() + " - " + money(p.path("price").asDouble()));
            item.put("alreadyRegistered", p == current);
        }
    }

    /**
     * Extra volume of the plan in use: actionType 0 and one of the plan's levels (volume and price).
     */
    private void doBuyData(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        if (!call.param("actionType").equals("0")) {
            throw new GatewayStub.Refusal("E400", "Bad actionType: " + call.param("actionType"));
        }
        JsonNode current = currentPackage(call.subscriber);
        if (current == null || !current.path("code").asText().equals(call.param("packageCode"))) {
            throw new GatewayStub.Refusal("E404", "You do not use the data plan " + call.param("packageCode") + ".");
        }
        int volume = call.param("volume", Integer::parseInt);
        int price = call.param("price", Integer::parseInt);
        boolean found = false;
        for (JsonNode level : current.path("levels")) {
            found |= level.path("volume").asInt() == volume && level.path("price").asInt() == price;
        }
        if (!found) {
            throw new GatewayStub.Refusal("E400", "The plan has no " + volume + " MB for " + money(price) + ".");
        }
        charge(call, price);
        ObjectNode account = account(call);
        account.put("dataVolume", account.path("dataVolume").asDouble() + volume);
        doAction(answer, 0, "You have bought " + volume + " MB of data.");
    }

    /**
     * Register (0) switches to the plan, charging its price; 1000 when it is already the plan in use.
     * Cancel (1) ends the plan in use.
     */
    private void doDataAction(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        String code = call.param("serviceCode");
        JsonNode p = dataPackage(code);
        if (p == null) {
            throw new GatewayStub.Refusal("E404", "Unknown service " + code);
        }
        boolean current = p == currentPackage(call.subscriber);
        ObjectNode account = account(call);
        String action = call.param("actionType");
        if (action.equals("0")) {
            if (current) {
                doAction(answer, 1000, "You already use " + p.path("name").asText() + ".");
                return;
            }
            charge(call, p.path("price").asDouble());
            account.put("dataPkgName", p.path("name").asText());
            account.put("dataVolume", p.path("volume").asDouble());
            call.subscriber.put("dataExpire", System.currentTimeMillis() + p.path("validDays").asLong() * DAY);
            doAction(answer, 0, "Your data plan is now " + p.path("name").asText() + ".");
        } else if (action.equals("1")) {
            if (!current) {
                throw new GatewayStub.Refusal("E409", "You do not use " + p.path("name").asText() + ".");
            }
            account.put("dataPkgName", "");
            account.put("dataVolume", 0);
            call.subscriber.remove("dataExpire");
            doAction(answer, 0, p.path("name").asText() + " has been cancelled.");
        } else {
            throw new GatewayStub.Refusal("E400", "Bad actionType: " + action);
        }
    }

    // ---- numbers, SIM, lock

    private void getServiceInfo(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        serviceInfo(call, call.param("serviceCode"), answer);
    }

    private void serviceInfo(GatewayStub.Call call, String code, ObjectNode answer) throws GatewayStub.Refusal {
        JsonNode service = seed.path("services").get(code);
        if (service == null) {
            throw new GatewayStub.Refusal("E404", "Unknown service " + code);
        }
        ObjectNode result = answer.putObject("result");
        result.setAll((ObjectNode) service.deepCopy());
        result.put("checkCondition", 1);
        result.put("lockState", call.subscriber.path("callLock").asInt());
        result.put("registerState", 0);
    }

    /**
     * Numbers still in the pool containing isdnPattern, priced within minPrice..maxPrice (0: no bound),
     * pageSize a page.
     */
    private void findIsdnToBuy(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        long min = (long) Double.parseDouble("0" + call.param("minPrice"));
        long max = (long) Double.parseDouble("0" + call.param("maxPrice"));
        String pattern = call.param("isdnPattern");
        int pageSize = call.param("pageSize", Integer::parseInt);
        int pageNum = call.param("pageNum", Integer::parseInt);
        ArrayNode result = answer.putArray("result");
        int index = 0;
        for (JsonNode n : seed.path("numbers")) {
            String isdn = n.path("isdn").asText();
            long price = n.path("price").asLong();
            if (takenNumbers.contains(isdn) || !isdn.contains(pattern) || price < min || (max > 0 && price > max)) {
                continue;
            }
            if (index >= (pageNum - 1) * pageSize && index < pageNum * pageSize) {
                result.add(n.deepCopy());
            }
            index++;
        }
    }

    /**
     * Holds the number for the subscriber (to pay at a store): it leaves the pool.
     */
    private void registerBuyIsdn(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        String isdn = call.param("isdnToBuy");
        if (number(isdn) == null) {
            throw new GatewayStub.Refusal("E409", "The number " + isdn + " is no longer for sale.");
        }
        takenNumbers.add(isdn);
        call.subscriber.withArray("registeredNumbers").add(isdn);
        doAction(answer, 0, "The number " + isdn + " is held for you. Bring your ID to a store to get it.");
    }

    /**
     * With a kit (serialOfKit): the number goes onto that new SIM. Without: the subscriber's own number
     * becomes isdnToBuy. Fee (BUY_ISDN / CHANGE_ISDN) plus price is charged; the first step sends an OTP.
     */
    private void doBuyIsdn(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        String isdn = call.param("isdnToBuy");
        if (!call.param("sub_id").equals(call.subscriber.path("subId").asText())) {
            throw new GatewayStub.Refusal("E403", "The subscriber id does not match your number.");
        }
        JsonNode number = number(isdn);
        if (number == null) {
            throw new GatewayStub.Refusal("E409", "The number " + isdn + " is no longer for sale.");
        }
        if (number.path("price").asInt() != call.param("price", Integer::parseInt)) {
            throw new GatewayStub.Refusal("E400", "The price of " + isdn + " is " + money(number.path("price").asDouble()) + ".");
        }
        String serial = call.param("serialOfKit");
        boolean withKit = !serial.isEmpty();
        if (withKit) {
            checkKit(serial, call.param("isdnOfKit"));
        }
        double fee = seed.path("services").path(withKit ? "BUY_ISDN" : "CHANGE_ISDN").path("price").asDouble();
        double total = fee + number.path("price").asDouble();
        checkBalance(call, total);
        String own = isdn(call);
        if (!otpStep("buyIsdn", own, call.param("otp"), answer)) {
            return;
        }
        charge(call, total);
        takenNumbers.add(isdn);
        if (withKit) {
            usedKits.add(serial);
            call.subscriber.withArray("boughtNumbers").add(isdn);
            doAction(answer, 0, "You have bought " + isdn + ". Put the SIM " + serial + " into a phone to use it.");
            return;
        }
        // the subscriber now answers to the new number
        stub.subscribers.remove(own);
        call.subscriber.put("isdn", isdn);
        stub.subscribers.put(isdn, call.subscriber);
        for (String[] session : stub.sessions.values()) {
            if (session[0].equals(own)) {
                session[0] = isdn;
            }
        }
        for (Iterator<Map.Entry<String, String>> it = stub.ipToIsdn.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            if (entry.getValue().equals(own)) {
                entry.setValue(isdn);
            }
        }
        doAction(answer, 0, "Your number is now " + isdn + ".");
    }

    /**
     * The number moves to the SIM with serialOfKit (fee CHANGE_SIM); OtpOutside empty sends the OTP first.
     */
    private void doChangeSim(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        String serial = call.param("serialOfKit");
        if (serial.isEmpty()) {
            throw new GatewayStub.Refusal("E400", "Please enter the serial of the new SIM.");
        }
        checkKit(serial, call.param("isdnOfKit"));
        double fee = seed.path("services").path("CHANGE_SIM").path("price").asDouble();
        checkBalance(call, fee);
        if (!otpStep("changeSim", isdn(call), call.param("OtpOutside"), answer)) {
            return;
        }
        charge(call, fee);
        usedKits.add(serial);
        call.subscriber.put("simSerial", serial);
        doAction(answer, 0, "Your number now uses the SIM " + serial + ".");
    }

    private void doLockCallGo(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        if (call.subscriber.path("callLock").asInt() == 1) {
            throw new GatewayStub.Refusal("E409", "Outgoing calls are already locked.");
        }
        call.subscriber.put("callLock", 1);
        serviceInfo(call, "BLOCK_GOING_CALL", answer);
    }

    /**
     * Numbers still in the pool containing isdnPattern (at least 4 digits; empty: every number).
     */
    private void searchIsdnWithPattern(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        String pattern = call.param("isdnPattern");
        if (pattern.length() > 0 && pattern.length() < 4) {
            throw new GatewayStub.Refusal("E400", "Please enter at least 4 digits of the number you want.");
        }
        ArrayNode list = answer.putObject("result").putArray("lstIsdn");
        for (JsonNode n : seed.path("numbers")) {
            String isdn = n.path("isdn").asText();
            if (!takenNumbers.contains(isdn) && isdn.contains(pattern)) {
                ObjectNode item = list.addObject();
                item.put("isdn", isdn);
                item.put("price", n.path("price").asText());
                item.put("hasPerimisionUnlockIsdn", "0");
                item.put("hasPermissionView", "1");
                item.put("proOfferId", "");
            }
        }
    }

    private void receiveOrderIsdn(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        String isdn = call.param("isdnOrder");
        if (!call.param("idNo").equals(call.subscriber.path("idNo").asText())) {
            throw new GatewayStub.Refusal("E403", "The ID number does not match your registration.");
        }
        if (number(isdn) == null) {
            throw new GatewayStub.Refusal("E409", "The number " + isdn + " has already been taken.");
        }
        takenNumbers.add(isdn);
        call.subscriber.withArray("reservedNumbers").add(isdn);
        doAction(answer, 0, "The number " + isdn + " is reserved for you.");
    }
}
