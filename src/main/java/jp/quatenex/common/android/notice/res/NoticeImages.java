package jp.quatenex.common.android.notice.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

import jp.quatenex.common.android.notice.LineNoticeConsts;

/** The screens' images, under LineNoticeConfig's resource path. */
public final class NoticeImages {

    private NoticeImages() {
    }

    /** The image, or null when it can't be read. */
    public static Drawable getDrawable(Context context, String name) {
        try (InputStream in = NoticeLanguage.open(name)) {
            return Drawable.createFromResourceStream(context.getResources(), null, in, name);
        } catch (Exception e) {
            LineNoticeConsts.LOG.warn(e);
            return null;
        }
    }
}
