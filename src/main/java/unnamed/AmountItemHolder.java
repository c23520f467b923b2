/*
 * Holds an amount and a list of line items as public, mutable fields, each with a plain getter and
 * setter.
 */
package unnamed;

import java.util.List;

public class AmountItemHolder {

    public Double amount;
    public List<LineItem> items;

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getAmount() {
        return amount;
    }

    public List<LineItem> getItems() {
        return items;
    }

    public void setItems(List<LineItem> items) {
        this.items = items;
    }

}
