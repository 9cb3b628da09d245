/*
 * Immutable holder for one pushed course: all seven values are strings set once in the
 * constructor. ProductCard reads the name, description, image, and both prices for display, and it
 * passes the whole bean to its detail listener.
 */
package com.tortavo.classcommonlib.ui.product;

/** 老师推送的课程（商品） */
public class ProductBean {
    private final String productName;
    private final String productId;
    private final String productImgWeb;
    private final String productDescription;
    /**
     * Prices are kept as display text. ProductCard only prefixes "￥", so "99" shows as "￥99";
     * nothing here parses or checks the number.
     */
    private final String productRealPrice;
    private final String productVirtualPrice;
    private final String productUrl;

    public ProductBean(String productName, String productId, String productImgWeb, String productDescription,
                       String productRealPrice, String productVirtualPrice, String productUrl) {
        this.productName = productName;
        this.productId = productId;
        this.productImgWeb = productImgWeb;
        this.productDescription = productDescription;
        this.productRealPrice = productRealPrice;
        this.productVirtualPrice = productVirtualPrice;
        this.productUrl = productUrl;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductImgWeb() {
        return productImgWeb;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getProductRealPrice() {
        return productRealPrice;
    }

    public String getProductVirtualPrice() {
        return productVirtualPrice;
    }

    /**
     * Returns the productUrl field, which is the link the card's detail button hands on through
     * the bean.
     */
    public String getProductDetailUrl() {
        return productUrl;
    }
}
