package gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the API gateway stand-in (see GatewayStub): the ws codes of the game screens (My Luck).
 * A play charges the package's fee (prepaid: account.mainAcc, refused when it is short; postpaid:
 * added to account.debPost), draws the package's lucky codes, each with a prize picked at random
 * from the seed's prizes by weight, and records the transaction, the prizes and the codes that the
 * history lists show. Seed: stubs/data/gateway-seed-game.json.
 */
class GameHandlers {

    private static final int PAGE_SIZE = 15;
    private static final String OTP_PURPOSE = "game";

    private final GatewayStub stub;
    private final ObjectNode seed = GatewayStub.seedPart("game");
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    /** isdn -> {transactions, prizes, luckyCodes}, newest first */
    private final Map<String, ObjectNode> players = new HashMap<>();
    /** the top winners list, newest first: the seed's and the plays' prizes */
    private final ArrayNode topWinners = GatewayStub.mapper.createArrayNode();

    private GameHandlers(GatewayStub stub) {
        this.stub = stub;
        for (JsonNode winner : seed.path("topWinners")) {
            topWinners.add(dated(winner, "WIN_DATE"));
        }
        for (JsonNode play : seed.path("pastPlays")) {
            List<ObjectNode> prizes = new ArrayList<>();
            for (JsonNode code : play.path("prizes")) {
                prizes.add(prize(code.asText()));
            }
            List<String> codes = new ArrayList<>();
            for (JsonNode code : play.path("luckyCodes")) {
                codes.add(code.asText());
            }
            record(play.path("isdn").asText(), pack(play.path("cmd").asText()), play.path("channel").asText(),
                    daysAgo(play.path("daysAgo").asInt()), codes, prizes);
        }
    }

    static void register(GatewayStub stub) {
        GameHandlers game = new GameHandlers(stub);
        stub.on("wsGetSetting", true, game::getSetting);
        stub.on("wsPlayGame", true, game::playGame);
        stub.on("wsGetDailyPrize", true, (call, answer) -> answer.set("result", game.nextDraw("dailyPrize", false)));
        stub.on("wsGetWeeklyPrize", true, (call, answer) -> answer.set("result", game.nextDraw("weeklyPrize", true)));
        stub.on("wsGetAdvertisment", true, game::getAdvertisements);
        stub.on("wsGetGuide", true, game::getGuide);
        stub.on("wsGetDailyPrizeList", true, (call, answer) -> answer.set("result", page(game.winners("dailyWinners"), call)));
        stub.on("wsGetWeeklyPrizeList", true, (call, answer) -> answer.set("result", page(game.winners("weeklyWinners"), call)));
        stub.on("wsGetTelecomPrizeList", true, (call, answer) -> answer.set("result", page(game.topWinners, call)));
        stub.on("wsGetTransactionHistory", true, (call, answer) -> answer.set("result", game.history(call, "transactions", "CHARGE_TIME")));
        stub.on("wsGetYourPrizes", true, (call, answer) -> answer.set("result", game.history(call, "prizes", "WIN_DATE")));
        stub.on("wsGetYourLuckyCode", true, (call, answer) -> answer.set("result", game.history(call, "luckyCodes", "CREATED_AT")));
    }

    // ---- play

    private void getSetting(GatewayStub.Call call, ObjectNode answer) {
        ObjectNode result = seed.path("setting").deepCopy();
        result.put("enable_double_confirm", otpConfirm(call.subscriber));
        result.set("packages", seed.path("packages").deepCopy());
        answer.set("result", result);
    }

    /**
     * With double confirmation a play without otp only sends one; the play itself needs it.
     */
    private void playGame(GatewayStub.Call call, ObjectNode answer) throws GatewayStub.Refusal {
        ObjectNode subscriber = call.subscriber;
        String isdn = subscriber.path("isdn").asText();
        JsonNode pack = pack(call.param("cmd"));
        if (pack == null) {
            throw new GatewayStub.Refusal("E404", "Unknown game package " + call.param("cmd") + ".");
        }
        int fee = pack.path("PACK_FEE").asInt();
        ObjectNode account = (ObjectNode) subscriber.path("account");
        boolean prepaid = subscriber.path("subType").asInt() == 1;
        if (prepaid && account.path("mainAcc").asDouble() < fee) {
            throw new GatewayStub.Refusal("E402", "Your balance is not enough to play " + pack.path("PACK_NAME").asText() + ".");
        }
        if (otpConfirm(subscriber)) {
            String otp = call.param("otp");
            if (otp.isEmpty()) {
                stub.makeOtp(OTP_PURPOSE, isdn);
                answer.putObject("result").put("message", "An OTP has been sent to your number.");
                return;
            }
            String expected = stub.otps.get(OTP_PURPOSE + ":" + isdn);
            if (expected == null || !expected.equals(otp)) {
                throw new GatewayStub.Refusal("E406", "The OTP is wrong or has expired.");
            }
            stub.otps.remove(OTP_PURPOSE + ":" + isdn);
        }
        if (prepaid) {
            account.put("mainAcc", account.path("mainAcc").asDouble() - fee);
        } else {
            account.put("debPost", account.path("debPost").asDouble() + fee);
        }

        List<String> codes = new ArrayList<>();
        List<ObjectNode> prizes = new ArrayList<>();
        for (int i = 0; i < pack.path("PRIZE_NUM").asInt(); i++) {
            codes.add(String.format(Locale.US, "%08d", stub.random.nextInt(100000000)));
            prizes.add(draw());
        }
        String channel = call.param("channel").isEmpty() ? "ANDROID" : call.param("channel");
        record(isdn, pack, channel, new Date(), codes, prizes);
        GatewayStub.log(isdn + " played " + pack.path("PACK_CMD").asText() + ": " + codes + " won " + prizes);

        ObjectNode result = answer.putObject("result");
        ArrayNode codeList = result.putArray("lucky_codes");
        codes.forEach(codeList::add);
        ArrayNode prizeList = result.putArray("win_prizes");
        prizes.forEach(prizeList::add);
    }

    /**
     * One of the seed's prizes, picked at random by weight.
     */
    private ObjectNode draw() {
        int total = 0;
        for (JsonNode prize : seed.path("prizes")) {
            total += prize.path("weight").asInt();
        }
        int pick = stub.random.nextInt(total);
        for (JsonNode prize : seed.path("prizes")) {
            pick -= prize.path("weight").asInt();
            if (pick < 0) {
                return prize(prize.path("PRIZE_CODE").asText());
            }
        }
        throw new IllegalStateException("no prizes in the game seed");
    }

    private ObjectNode prize(String code) {
        for (JsonNode prize : seed.path("prizes")) {
            if (prize.path("PRIZE_CODE").asText().equals(code)) {
                ObjectNode copy = prize.deepCopy();
                copy.remove("weight");
                return copy;
            }
        }
        throw new IllegalArgumentException("unknown prize " + code);
    }

    private JsonNode pack(String cmd) {
        for (JsonNode pack : seed.path("packages")) {
            if (pack.path("PACK_CMD").asText().equalsIgnoreCase(cmd)) {
                return pack;
            }
        }
        return null;
    }

    private boolean otpConfirm(ObjectNode subscriber) {
        for (JsonNode isdn : seed.path("otpConfirm")) {
            if (isdn.asText().equals(subscriber.path("isdn").asText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a play to isdn's transactions, prizes and lucky codes (a code wins the prize beside it)
     * and its prizes to the top winners.
     */
    private void record(String isdn, JsonNode pack, String channel, Date time, List<String> codes, List<ObjectNode> prizes) {
        ObjectNode player = player(isdn);
        String when = timeFormat.format(time);
        ObjectNode transaction = GatewayStub.mapper.createObjectNode();
        transaction.put("MSISDN", isdn);
        transaction.put("MONEY", pack.path("PACK_FEE").asText());
        transaction.put("CHARGE_STATUS", "1");
        transaction.put("CHARGE_TIME", when);
        transaction.put("CHANNEL_CODE", channel);
        transaction.put("CHANNEL_NAME", channel);
        transaction.put("CHARGE_TYPE", pack.path("PACK_CMD").asText());
        ((ArrayNode) player.path("transactions")).insert(0, transaction);
        for (int i = 0; i < codes.size(); i++) {
            ObjectNode code = GatewayStub.mapper.createObjectNode();
            code.put("LUCKY_CODE", codes.get(i));
            code.put("IS_WINNER", i < prizes.size() ? "1" : "0");
            code.put("STATUS", "1");
            code.put("CREATED_AT", when);
            ((ArrayNode) player.path("luckyCodes")).insert(0, code);
        }
        for (int i = 0; i < prizes.size(); i++) {
            JsonNode prize = prizes.get(i);
            ObjectNode won = GatewayStub.mapper.createObjectNode();
            won.put("MSISDN", isdn);
            won.put("LUCKY_CODE", i < codes.size() ? codes.get(i) : "");
            won.put("WIN_DATE", when);
            won.put("PRIZE_CODE", prize.path("PRIZE_CODE").asText());
            won.put("PRIZE_TYPE", prize.path("PRIZE_TYPE").asText());
            won.put("PRIZE_AREA", "INSTANT");
            won.put("PRIZE_NAME", prize.path("NAME").asText());
            won.put("PRIZE_VALUE", prize.path("PRIZE_VALUE").asText());
            won.put("PRIZE_UNIT", prize.path("PRIZE_UNIT").asText());
            if (prize.has("EXPIRED_TEXT")) {
                won.put("EXPIRED_TEXT", prize.path("EXPIRED_TEXT").asText());
            }
            ((ArrayNode) player.path("prizes")).insert(0, won);
            topWinners.insert(0, won.deepCopy());
        }
    }

    private ObjectNode player(String isdn) {
        ObjectNode player = players.get(isdn);
        if (player == null) {
            player = GatewayStub.mapper.createObjectNode();
            player.putArray("transactions");
            player.putArray("prizes");
            player.putArray("luckyCodes");
            players.put(isdn, player);
        }
        return player;
    }

    // ---- lists

    /**
     * The signed-in subscriber's list, its date field within from..to (dd/MM/yyyy, both days
     * included), one page.
     */
    private ArrayNode history(GatewayStub.Call call, String list, String dateField) throws GatewayStub.Refusal {
        Date from;
        Date to;
        try {
            from = dayFormat.parse(call.param("from"));
            to = dayFormat.parse(call.param("to"));
        } catch (ParseException e) {
            throw new GatewayStub.Refusal("E400", "Please choose the dates (dd/MM/yyyy).");
        }
        if (to.before(from)) {
            throw new GatewayStub.Refusal("E400", "The end date is before the start date.");
        }
        long end = to.getTime() + 24L * 3600 * 1000;
        ArrayNode matching = GatewayStub.mapper.createArrayNode();
        for (JsonNode item : player(call.subscriber.path("isdn").asText()).path(list)) {
            try {
                long time = timeFormat.parse(item.path(dateField).asText()).getTime();
                if (time >= from.getTime() && time < end) {
                    matching.add(item);
                }
            } catch (ParseException e) {
                throw new IllegalStateException(e);
            }
        }
        return page(matching, call);
    }

    private ArrayNode winners(String name) {
        ArrayNode list = GatewayStub.mapper.createArrayNode();
        for (JsonNode winner : seed.path(name)) {
            list.add(dated(winner, "WIN_DATE"));
        }
        return list;
    }

    /**
     * Page "page" (from 1) of PAGE_SIZE items.
     */
    private static ArrayNode page(ArrayNode items, GatewayStub.Call call) throws GatewayStub.Refusal {
        int page;
        try {
            page = Integer.parseInt(call.param("page"));
        } catch (NumberFormatException e) {
            throw new GatewayStub.Refusal("E400", "Bad page " + call.param("page"));
        }
        ArrayNode result = GatewayStub.mapper.createArrayNode();
        for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            result.add(items.get(i).deepCopy());
        }
        return result;
    }

    /**
     * A seed item with its daysAgo turned into the date field.
     */
    private ObjectNode dated(JsonNode item, String field) {
        ObjectNode copy = item.deepCopy();
        copy.put(field, timeFormat.format(daysAgo(copy.path("daysAgo").asInt())));
        copy.remove("daysAgo");
        return copy;
    }

    private static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar.getTime();
    }

    // ---- draws, ads, guide

    /**
     * The next draw's prize with the seconds left until it (daily at drawHour, weekly on Sunday
     * at drawHour) and the last winner of its list.
     */
    private ObjectNode nextDraw(String name, boolean weekly) {
        ObjectNode prize = seed.path(name).deepCopy();
        Calendar now = Calendar.getInstance();
        Calendar draw = (Calendar) now.clone();
        draw.set(Calendar.HOUR_OF_DAY, prize.path("drawHour").asInt());
        draw.set(Calendar.MINUTE, 0);
        draw.set(Calendar.SECOND, 0);
        draw.set(Calendar.MILLISECOND, 0);
        if (weekly) {
            draw.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        }
        while (!draw.after(now)) {
            draw.add(Calendar.DAY_OF_MONTH, weekly ? 7 : 1);
        }
        prize.remove("drawHour");
        prize.put("COUNTDOWN_SECOND", (draw.getTimeInMillis() - now.getTimeInMillis()) / 1000);
        prize.put("DISPLAY_TIME", timeFormat.format(draw.getTime()));
        ObjectNode result = GatewayStub.mapper.createObjectNode();
        result.set("prize", prize);
        ArrayNode winners = winners(weekly ? "weeklyWinners" : "dailyWinners");
        if (winners.size() > 0) {
            result.set("latest_winner", winners.get(0));
        }
        return result;
    }

    private void getAdvertisements(GatewayStub.Call call, ObjectNode answer) {
        ArrayNode result = answer.putArray("result");
        for (JsonNode ad : seed.path("ads")) {
            if (ad.path("position").asText().equals(call.param("position"))) {
                result.add(ad.deepCopy());
            }
        }
    }

    private void getGuide(GatewayStub.Call call, ObjectNode answer) {
        JsonNode guide = seed.path("guide").path(call.param("language"));
        if (guide.isMissingNode()) {
            guide = seed.path("guide").path("en");
        }
        answer.putObject("result").put("data", guide.asText());
    }
}
