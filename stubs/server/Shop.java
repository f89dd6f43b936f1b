/*
 * products and orders read product rows and the member's orders from the shared State. buy checks
 * that the product exists, that the quantity is positive and that an address is given. It then
 * calls State.debit on wallet 1 for price times quantity plus one shipping charge, and only after
 * that records the order row.
 */
package server;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Server replacement: the e-commerce module (ECOM_*): the product list of the data file, buying a
 * product from the main wallet at the dealer price plus shipping, and the member's order list.
 */
final class Shop {
    private Shop() {
    }

    /**
     * ECOM_GetProductList: REQTYPE ECGPL, CATID (0 = all).
     * Reply: STMSG [{CATID, CATNM, PROID (numbers), PRONM, DLRPRC, MRP, DISC, SHPCHG, TFN, IFN (image URLs), DSC}].
     */
    static Map<String, Object> products(Call c) {
        c.member();
        String cat = c.s("CATID");
        List<Object> out = new ArrayList<>();
        for (State.Row p : c.st.rows("product"))
            if (cat.isEmpty() || cat.equals("0") || cat.equals(p.s("cat")))
                out.add(Call.obj("CATID", Integer.parseInt(p.s("cat")), "CATNM", p.s("catname"), "PROID", Integer.parseInt(p.s("id")),
                        "PRONM", p.s("name"), "DLRPRC", p.s("price"), "MRP", p.s("mrp"), "DISC", p.s("disc"), "SHPCHG", p.s("ship"),
                        "TFN", c.origin + "/Images/Products/" + p.s("id") + "_thumb.png", "IFN", c.origin + "/Images/Products/" + p.s("id") + ".png",
                        "DSC", p.s("desc")));
        return Call.list(out, "Product Not Found");
    }

    /** ECOM_BuyProduct: REQTYPE ECBUY, PROID, QTY, ADDR (delivery address). Reply: STMSG text with the order number, BALANCE, DISCOUNT, OS. */
    static Map<String, Object> buy(Call c) {
        State.Member m = c.member();
        State.Row p = c.st.row("product", "id", c.s("PROID"));
        if (p == null) throw new Fail("Product not found");
        int qty;
        try {
            qty = Integer.parseInt(c.s("QTY"));
        } catch (NumberFormatException e) {
            qty = 0;
        }
        if (qty <= 0) throw new Fail("Please enter a valid quantity");
        if (c.s("ADDR").isEmpty()) throw new Fail("Please enter the delivery address");
        long total = State.paise(p.s("price")) * qty + State.paise(p.s("ship"));
        State.Row o = new State.Row();
        o.put("id", c.st.id());
        c.st.debit(m, 1, total, "Order " + o.s("id") + " " + p.s("name") + " x " + qty);
        o.put("member", m.id);
        o.put("product", p.s("id"));
        o.put("qty", String.valueOf(qty));
        o.put("total", State.rs(total));
        o.put("addr", c.s("ADDR"));
        o.put("status", "Ordered");
        o.put("at", LocalDateTime.now().toString());
        c.st.orders.add(o);
        return c.money(m, "Order " + o.s("id") + " placed for " + qty + " x " + p.s("name") + ". Amount Rs " + o.s("total"));
    }

    /** ECOM_GetOrderList: REQTYPE ECGOL. Reply: STMSG [{ORDID, ORDDATE, PRONM, MRP, DLRPRC, SHPCHG, QTY, TAMT, DISC, STATUS}]. */
    static Map<String, Object> orders(Call c) {
        State.Member m = c.member();
        List<Object> out = new ArrayList<>();
        for (State.Row o : Call.newest(c.st.orders))
            if (o.s("member").equals(m.id)) {
                State.Row p = c.st.row("product", "id", o.s("product"));
                out.add(Call.obj("ORDID", o.s("id"), "ORDDATE", State.stamp(LocalDateTime.parse(o.s("at"))), "PRONM", p.s("name"), "MRP", p.s("mrp"),
                        "DLRPRC", p.s("price"), "SHPCHG", p.s("ship"), "QTY", o.s("qty"), "TAMT", o.s("total"), "DISC", p.s("disc"), "STATUS", o.s("status")));
            }
        return Call.list(out, "Order Not Found");
    }
}
