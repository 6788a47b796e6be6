package com.norremex.android.parser;

public class CommetsInfo{
    /**
     * int ids here, while other classes hold video ids as long.
     */
    public int commentId;  // 댓글 id
    public int videoId;  // 동영상 id
    public String createdDate;  // 생성일
    public String createdDateDisplay;  // 생성일
    public String uno;  // 회원번호
    public String userName;  // 회원 이름
    public String userNickName;  // 회원 nick 이름
    public String userId;  // 회원 login id
    public String comment;  // 댓글
    public String replyYn;  // 새 글, 답글 여부 (Y : 답글, N : 새 글)
    public String lastModifiedDate;  // 최종 수정일
    public String lastModifiedDateDisplay;  // 최종 수정일 표시
    /**
     * Author profile. Null when not assigned.
     */
    public Profile user;
}
