/*
 * Mutable holder for present metadata, where sourceData and text share one type parameter T chosen
 * by the caller. Every field starts null and stays null until its setter runs.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;

import javax.annotation.Nullable;

public class InnerPresentMeta<T> {
    @Nullable private String contentId;
    @Nullable private Double duplicateMinimumIntervalMinutes;
    /**
     * sourceData and text are both typed T, so one instance cannot give them different types.
     */
    @Nullable private T sourceData;
    @Nullable private String sourceType;
    @Nullable private T text;
    @Nullable private String valid;

    @Nullable
    public String getContentId() {
        return contentId;
    }

    @Nullable
    public Double getDuplicateMinimumIntervalMinutes() {
        return duplicateMinimumIntervalMinutes;
    }

    @Nullable
    public T getSourceData() {
        return sourceData;
    }

    @Nullable
    public String getSourceType() {
        return sourceType;
    }

    @Nullable
    public T getText() {
        return text;
    }

    @Nullable
    public String getValid() {
        return valid;
    }

    /**
     * Setters store whatever they receive, including null, with no validation.
     */
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setDuplicateMinimumIntervalMinutes(Double duplicateMinimumIntervalMinutes) {
        this.duplicateMinimumIntervalMinutes = duplicateMinimumIntervalMinutes;
    }

    public void setSourceData(T sourceData) {
        this.sourceData = sourceData;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setText(T text) {
        this.text = text;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    @Override
    public String toString() {
        // Only the class name is printed because no fields are added to the helper.
        return Objects.toStringHelper(this).toString();
    }
}
