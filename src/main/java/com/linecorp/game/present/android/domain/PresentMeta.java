/*
 * Describes one present metadata entry: a content id, a duplicate-receive interval in minutes, a
 * source type, a validity string, and two payloads of the caller-chosen type T. ResPresentMetaData
 * returns a list of these entries. Every field starts null and changes only through its setter.
 */
package com.linecorp.game.present.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;

import javax.annotation.Nullable;

/**
 * 선물정보 공지 메타데이터 객체
 * @param <T> 추가 메타데이터 객체
 */
public class PresentMeta<T> {
    @Nullable private String contentId;
    /**
     * Boxed so that an unset interval reads as null. The setter takes a primitive long and
     * autoboxes it, so once set, the setter cannot return this field to null.
     */
    @Nullable private Long duplicateMinimumIntervalMinutes;
    /**
     * sourceData and text share the single type argument T, so one type must fit both payloads.
     */
    @Nullable private T sourceData;
    @Nullable private String sourceType;
    @Nullable private T text;
    @Nullable private String valid;

    /** 컨텐츠 아이디(프로젝트 별 고유 아이디) */
    @Nullable
    public String getContentId() {
        return contentId;
    }

    /** 중복 수신이 가능한 인터벌(분 단위) */
    @Nullable
    public Long getDuplicateMinimumIntervalMinutes() {
        return duplicateMinimumIntervalMinutes;
    }

    /**
     * 선물 메타 추가 객체
     */
    @Nullable
    public T getSourceData() {
        return sourceData;
    }

    /** Present-sdk에서 처리하는 선물의 type */
    @Nullable
    public String getSourceType() {
        return sourceType;
    }

    /** 선물정보 */
    @Nullable
    public T getText() {
        return text;
    }

    /** 선물 관련 사용자 정보 체크 */
    @Nullable
    public String getValid() {
        return valid;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setDuplicateMinimumIntervalMinutes(long minutes) {
        this.duplicateMinimumIntervalMinutes = minutes;
    }

    public void setSourceData(T data) {
        this.sourceData = data;
    }

    public void setSourceType(String type) {
        this.sourceType = type;
    }

    public void setText(T text) {
        this.text = text;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .toString();
    }
}
