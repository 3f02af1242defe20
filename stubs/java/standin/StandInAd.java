/*
 * The part that the ad network stand-ins (noah, gdt, tt, ks and the adx exchange) share; no ad
 * network is reached. A load answers from its input: an empty unit id fails with an error, any
 * other fills the ads asked for, with ids made from the unit id and the price that the caller set
 * for that unit (default 0). Each ad keeps the win and loss notices it receives.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public abstract class StandInAd {
    public static final int ERROR_NO_UNIT = 40001;
    private static final Map<String, Double> PRICES = new ConcurrentHashMap<>();
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private final String adId;
    private final double price;
    public final List<String> notices = new CopyOnWriteArrayList<>();

    protected StandInAd(String unitId) {
        adId = unitId + "-" + COUNTER.incrementAndGet();
        Double set = PRICES.get(unitId);
        price = set == null ? 0 : set;
    }

    /** The price (in cents of cpm) that ads of this unit carry from now on. */
    public static void setPrice(String unitId, double price) {
        PRICES.put(unitId, price);
    }

    public String getAdId() {
        return adId;
    }

    public double getPrice() {
        return price;
    }

    public void sendWinNotification(int secondPrice) {
        notices.add("win:" + secondPrice);
    }

    public void sendLossNotification(int winPrice, int reason) {
        notices.add("loss:" + winPrice + ":" + reason);
    }

    public interface Listener<T> {
        void onLoad(List<? extends T> ads);

        void onError(int code, String message);
    }

    /** Fills count ads made by make, or fails for an empty unit id. */
    public static <T> void load(String unitId, int count, Function<String, T> make, Listener<? super T> listener) {
        if (unitId == null || unitId.isEmpty()) {
            listener.onError(ERROR_NO_UNIT, "empty unit id");
            return;
        }
        List<T> ads = new ArrayList<>();
        for (int i = 0; i < Math.max(1, count); i++) {
            ads.add(make.apply(unitId));
        }
        listener.onLoad(ads);
    }
}
