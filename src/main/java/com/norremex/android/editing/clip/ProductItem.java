/*
 * Models one product overlay on the editing timeline: a title, a position in both pixels and
 * milliseconds, a layer index, the bound Product data and an optional ProductView. Setting a pixel
 * edge also sets the matching time, at 4000 ms per ScrollerView.SCALE_WIDTH pixels.
 * updateProductView pushes the product's image and name into the attached view, choosing the image
 * by layer index; it does nothing until both setView and setProduct have been called.
 */
package com.norremex.android.editing.clip;

import com.norremex.android.editing.view.ProductView;
import com.norremex.android.editing.view.ScrollerView;
import com.norremex.android.parser.Product;

public class ProductItem {
    private String title;
    private int duration;
    private int startTime;
    private int endTime;
    private int startPx;
    private int endPx;
    private int width;
    private int order;
    private int layerIndex = 0;
    private int productId;
    private int index;
    private Product product = null;
    private ProductView view = null;
    private String label = "";
    private int saleFlag = 0;

    public ProductItem(String title, int layerIndex){
        this.title = title;
        // New items default to a 4000 ms duration, the span one SCALE_WIDTH of pixels stands for;
        // start and end times stay 0 until set.
        this.duration = 4000;
        this.layerIndex = layerIndex;
    }

    public int getDuration(){ return duration; }

    public void setDuration(int duration){ this.duration = duration; }

    public int getStartTime() { return startTime; }

    public void setStartTime(int startTime){ this.startTime = startTime; }

    public int getEndTime() { return endTime; }

    public void setEndTime(int endTime){ this.endTime = endTime; }

    public String getTitle() { return title; }

    public void setTitle(String title){ this.title = title; }

    public int getEndPx() { return endPx; }

    public void setEndPx(int endPx) {
        this.endPx = endPx;
        // Converted in float, then truncated: an endPx of 2 * SCALE_WIDTH gives 8000 ms, and half
        // a SCALE_WIDTH gives 2000 ms. Only endTime changes; duration is left alone.
        this.setEndTime((int)(this.getEndPx() * 4000.0f / ScrollerView.SCALE_WIDTH));
    }

    public int getStartPx() { return startPx; }

    public void setOrder(int order) { this.order = order; }

    /**
     * Returns the same field as getStartPx.
     */
    public int getStartPx2() { return startPx; }

    public void setStartPx(int startPx) {
        this.startPx = startPx;
        this.setStartTime((int)(this.getStartPx2() * 4000.0f / ScrollerView.SCALE_WIDTH));
    }

    public int getWidth() { return width; }

    public void setWidth(int width) { this.width = width; }

    public int getLayerIndex() { return layerIndex; }

    public void setLayerIndex(int layerIndex) { this.layerIndex = layerIndex; }

    /**
     * The view receives 1 here and 0 from disableProductOrientation; with no view attached, both
     * calls do nothing.
     */
    public void enableProductOrientation() {
        if (view != null) {
            view.setProductOrientation(1);
        }
    }

    public void disableProductOrientation() {
        if (view != null) {
            view.setProductOrientation(0);
        }
    }

    public ProductView getView() { return view; }

    public void setView(ProductView view) { this.view = view; }

    public int getProductId() { return this.productId; }

    public void setProductId(int productId) { this.productId = productId; }

    public int getIndex () { return this.index; }

    public void setIndex (int index) { this.index = index; }

    public void updateProductView() {
        if (view != null && product != null) {
            view.setOnSale(false);
            // Layers pair up onto the five image URLs: 1–2 use the first, 3–4 the second, and so
            // on up to 9–10 for the fifth; any other index, including the default 0, falls back to
            // the first. The chosen URL is written back into the Product's layerImageUrl before
            // the view loads it.
            if (layerIndex == 1 || layerIndex == 2) {
                product.layerImageUrl = product.layerImageUrl1;
            } else if (layerIndex == 3 || layerIndex == 4) {
                product.layerImageUrl = product.layerImageUrl2;
            } else if (layerIndex == 5 || layerIndex == 6) {
                product.layerImageUrl = product.layerImageUrl3;
            }else if (layerIndex == 7 || layerIndex == 8) {
                product.layerImageUrl = product.layerImageUrl4;
            }else if (layerIndex == 9 || layerIndex == 10) {
                product.layerImageUrl = product.layerImageUrl5;
            } else {
                product.layerImageUrl = product.layerImageUrl1;
            }
            view.setProductImg(product.layerImageUrl);
            view.setProducTitle(product.name);
        }
    }

    public void setSaleFlag(boolean flag) {
        if (flag) {
            this.saleFlag = 1;
        } else {
            this.saleFlag = 0;
        }
    }

    public int getSaleFlag() { return saleFlag; }

    public void setProduct(Product product) {
        // Keeps productId in step with the product by truncating its id to int; a null product
        // throws here.
        this.productId = (int)product.id;
        this.product = product;
    }

    public Product getProduct() { return product; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }
}
