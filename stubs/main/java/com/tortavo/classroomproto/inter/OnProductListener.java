package com.tortavo.classroomproto.inter;
import java.util.List;

import roomusermsg.Roomusermsg;

/** Stand-in part of the maker's room protocol SDK (classroomproto): product cards. */
public interface OnProductListener {
    void onUpProductListBC(List<Roomusermsg.UpProductListBC.ProductItem> productItem);

    void onProductList(List<Roomusermsg.ProductListRs.ProductItem> productItems);

    void onProductUpBC(String productName, String productId, String productImgWeb, String productDescription, String productRealPrice, String productVirtualPrice, String productUrl);

    void onProductDownBC(String productId);
}
