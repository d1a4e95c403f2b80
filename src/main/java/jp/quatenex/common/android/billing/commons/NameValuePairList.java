/*
 * An ArrayList of NameValuePair that builds BasicNameValuePair entries from plain name and value
 * strings. The append methods return the list itself so calls can be chained, for example new
 * NameValuePairList().append("a", "1").append("b", "2").
 */
package jp.quatenex.common.android.billing.commons;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * {@link NameValuePair} のリストクラス。<br>
 * add 等を呼ぶ際に {@link BasicNameValuePair} の new を減らすことを目的とする。
 * 
 */
public class NameValuePairList extends ArrayList<NameValuePair> {

    private static final long serialVersionUID = 8858917074268334427L;

    public NameValuePairList() {
        super();
    }

    public NameValuePairList(int capacity) {
        super(capacity);
    }

    public NameValuePairList(String name, String value) {
        add(name, value);
    }

    public NameValuePairList(NameValuePair... params) {
        // The array goes to the varargs add below, which adds each element in order.
        add(params);
    }

    public void add(String name, String value) {
        add(new BasicNameValuePair(name, value));
    }

    /**
     * A null array adds nothing. Null elements inside a non-null array are added as they are.
     */
    public void add(NameValuePair... params) {
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                add(params[i]);
            }
        }
    }

    public NameValuePairList append(String name, String value) {
        add(name, value);
        return this;
    }

    public NameValuePairList append(NameValuePair param) {
        // This resolves to ArrayList.add, so duplicates and null are kept.
        add(param);
        return this;
    }

    public NameValuePairList append(NameValuePair... param) {
        add(param);
        return this;
    }
}
