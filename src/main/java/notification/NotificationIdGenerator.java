package notification;

import java.util.concurrent.atomic.AtomicInteger;

/** Distinct notification ids, above the fixed ids 3001 and 3002 that the push service keeps for itself. */
public class NotificationIdGenerator {
    /**
     * Starts at 10000 + (seconds mod 1000000) × 100, so restarts a second or more apart begin 100
     * ids apart. Example: 5 s past the boundary gives 10500.
     */
    private static final AtomicInteger next = new AtomicInteger(10000 + (int) (System.currentTimeMillis() / 1000 % 1000000) * 100);

    public static int getID() {
        return next.getAndIncrement();
    }
}
