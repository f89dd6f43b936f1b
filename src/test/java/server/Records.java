/*
 * Puts report test data straight into a running server replacement, reaching its private state
 * field by reflection and holding the State's monitor for each change. txn runs the real pay path
 * and then moves the new transaction and its ledger entry days back and sets its status; topup
 * builds a top-up record by hand; rename and changePin edit seeded rows in place.
 */
package server;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.util.HashMap;

/**
 * Test data for the reports, put into a running server replacement's state the way its handlers
 * put it there, but dated some days back or with a status the handlers don't give.
 */
public final class Records {
    private Records() {
    }

    private static State state(Server server) {
        try {
            // Tied to the field's name in Server; a lookup or access failure becomes an
            // AssertionError, so the test stops at once.
            Field f = Server.class.getDeclaredField("state");
            f.setAccessible(true);
            return (State) f.get(server);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A recharge or bill paid by the member (Recharge.pay), daysAgo days back, with the status given. Returns its number. */
    public static String txn(Server server, String mobile, String serviceId, String number, String amount, int daysAgo,
                             String status) {
        State st = state(server);
        synchronized (st) {
            State.Txn t = Recharge.pay(new Call("Test", new HashMap<>(), st, ""), st.find(mobile), st.service(serviceId), number,
                    State.paise(amount));
            t.at = t.at.minusDays(daysAgo);
            // The newest ledger entry is moved to the same time, taken as the one pay just
            // appended.
            st.ledger.get(st.ledger.size() - 1).at = t.at;
            // Set after pay, so it replaces whatever status pay gave.
            t.status = status;
            return t.id;
        }
    }

    /** A top-up of the member from its parent in the main wallet, ordered daysAgo days back: status 0 pending, 1 accepted, 9 rejected. */
    public static void topup(Server server, String mobile, String amount, int daysAgo, int status) {
        State st = state(server);
        synchronized (st) {
            State.Topup t = new State.Topup();
            State.Member m = st.find(mobile);
            t.id = st.id();
            t.taker = m.id;
            t.giver = m.parent;
            t.request = true;
            t.paymode = "Cash";
            t.amount = State.paise(amount);
            t.status = status;
            t.orderAt = LocalDateTime.now().minusDays(daysAgo);
            // Only an accepted top-up gets a credited amount and time, both equal to the order;
            // pending and rejected ones leave them unset.
            if (status == 1) {
                t.topup = t.amount;
                t.topupAt = t.orderAt;
            }
            st.topups.add(t);
        }
    }

    /** Renames a seeded row (a service, a pattern) on the server, e.g. to a name with a dash. */
    public static void rename(Server server, String kind, String id, String name) {
        State st = state(server);
        synchronized (st) {
            st.row(kind, "id", id).put("name", name);
        }
    }

    /** Changes a member's SMS PIN on the server, so what the app sends no longer matches. */
    public static void changePin(Server server, String mobile, String pin) {
        State st = state(server);
        synchronized (st) {
            st.find(mobile).pin = pin;
        }
    }
}
