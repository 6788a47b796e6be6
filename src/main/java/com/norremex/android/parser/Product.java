package com.norremex.android.parser;

public class Product {
    public long id = -1;  // 상품 id
    public String sku = "";  // 상품 sku
    public String name = "";  // 상품명
    public float price = 0;  // 한국어 버전 및 이전버전
    public String priceV2 = "";  // 해외 버전
    public String brand = "";  // 브랜드
    public String manufacturer = "";  // 제조사
    /**
     * Both default to 1, so a product is shown and in use unless told otherwise.
     */
    public int visibility = 1;  // 상품 게시유형 (1 : 표시, 2: 숨김)
    public int status = 1;  // 상품 상태 (1 : 사용, 2 : 미사용)
    public String imageUrl = "";  // 이미지 URL (상품 이미지)
    public String layerImageUrl = "";  // 레이어 이미지 URL
    public String layerImageUrl1 = "";
    public String layerImageUrl2 = "";
    public String layerImageUrl3 = "";
    public String layerImageUrl4 = "";
    public String layerImageUrl5 = "";
    public String urlKey = "";  // 상품 URL
    /**
     * Display window in seconds. Both default to 0, so an unset window is empty.
     */
    public int startTime = 0;  // 표시시작초
    public int endTime = 0;  // 표시종료초
    public String productType = "";  // 기본(PRODUCT), content(CONTENTS)
    public long videoId = 0;  // 동영상 id
    public String thumbnailImgUrl = "";  // 썸네일 이미지 URL
}
