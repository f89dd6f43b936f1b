/*
 * A plain holder for either a catalogue product or an order row. Prices and amounts are kept as
 * the strings received and are placed into formatted text without arithmetic. A single static slot
 * carries the tapped product from the list to ProductBuy.
 */
package com.ecommerce.modulelib.model;

/**
 * A product of the list (category, id, prices, images, description) or an order of the order list
 * (order id and date, quantity, total, status). The product tapped in the list is handed to
 * ProductBuy through the static selected product.
 */
public class ProductItem {

    /**
     * Static, so one product is selected per process. It is null until setSelectedProduct is
     * called, and ProductBuy dereferences it without a check.
     */
    private static ProductItem selectedProduct;

    /**
     * Only the ids are ints; every price, quantity and total is a String.
     */
    private int categoryId, productId;
    private String categoryName, productName, mrp, dealerPrice, shippingCharge, discount, thumbFileName,
            imageFileName, description, orderId, orderDate, quantity, totalAmount, status;

    public static ProductItem getSelectedProduct() { return selectedProduct; }
    public static void setSelectedProduct(ProductItem item) { selectedProduct = item; }

    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }

    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }

    public int getProductId() { return productId; }
    public void setProductId(int productId) { this.productId = productId; }

    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }

    public String getMrp() { return mrp; }
    public void setMrp(String mrp) { this.mrp = mrp; }

    public String getDealerPrice() { return dealerPrice; }
    public void setDealerPrice(String dealerPrice) { this.dealerPrice = dealerPrice; }

    public String getShippingCharge() { return shippingCharge; }
    public void setShippingCharge(String shippingCharge) { this.shippingCharge = shippingCharge; }

    public String getDiscount() { return discount; }
    public void setDiscount(String discount) { this.discount = discount; }

    public String getThumbFileName() { return thumbFileName; }
    public void setThumbFileName(String thumbFileName) { this.thumbFileName = thumbFileName; }

    public String getImageFileName() { return imageFileName; }
    public void setImageFileName(String imageFileName) { this.imageFileName = imageFileName; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    /**
     * Left null for catalogue products, which is how ProductAdapter tells the two kinds of row
     * apart.
     */
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }

    public String getOrderDate() { return orderDate; }
    public void setOrderDate(String orderDate) { this.orderDate = orderDate; }

    /**
     * Quantity and total are filled only for order rows and stay null on catalogue products.
     */
    public String getQuantity() { return quantity; }
    public void setQuantity(String quantity) { this.quantity = quantity; }

    public String getTotalAmount() { return totalAmount; }
    public void setTotalAmount(String totalAmount) { this.totalAmount = totalAmount; }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
}
