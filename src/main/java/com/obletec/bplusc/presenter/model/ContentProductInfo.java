/*
 * Copies the product element's attributes into fields once, at construction. The product argument
 * must be non-null because its attributes are read directly; NetChapterDataPresenter checks for a
 * missing element before building one.
 */
package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.presenter.result.DescriptionResult;

import java.io.Serializable;

/**
 * 描述：收费内容未订购时服务端给的商品（应答的product元素）：商品ID、名字、价格、计费方式和包月目录ID。
 */
public class ContentProductInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Unlike the other fields, price is public and has no getter.
     */
    public String price;

    private String productId;

    private String name;

    private String chargeMode;

    private String catalogId;

    public ContentProductInfo(DescriptionResult product) {
        productId = product.getAttribute("id");
        name = product.getAttribute("name");
        price = product.getAttribute("price");
        chargeMode = product.getAttribute("chargeMode");
        catalogId = product.getAttribute("catalogId");
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getChargeMode() {
        return chargeMode;
    }

    public String getCatalogId() {
        return catalogId;
    }

    /**
     * Nulls every field, after which all getters and price return null.
     */
    public void release() {
        productId = null;
        name = null;
        price = null;
        chargeMode = null;
        catalogId = null;
    }
}
