/*
 * Makes an HTTP entity's body read through a GZIP decompressor. getContent wraps the wrapped
 * entity's content in one GZIPInputStream on first call and returns that same stream afterwards,
 * and consumeContent closes that stream before releasing the wrapped entity.
 */
package jp.quatenex.common.android.notice.commons;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import jp.quatenex.common.android.notice.LineNoticeConsts;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class GzipDecompressingEntity extends HttpEntityWrapper {

    private volatile GZIPInputStream gzipIn;

	public GzipDecompressingEntity(final HttpEntity entity) {
		super(entity);
	}

	// entityのcontentsが取得されたストリームをcloseする
	@Override
	public void consumeContent() throws IOException {
		final GZIPInputStream gzipIn = this.gzipIn;
		if (gzipIn != null) {
			try {
				gzipIn.close();
			} catch (Exception e) {
				LineNoticeConsts.LOG.verbose(e);
			}
		}
		// Runs even when closing the GZIP stream threw, so the wrapped entity is still released.
		wrappedEntity.consumeContent();
	}

	@Override
	public InputStream getContent() throws IOException {
		if (this.gzipIn != null) {
			return this.gzipIn;
		}
		final InputStream in = wrappedEntity.getContent();
		this.gzipIn = new GZIPInputStream(in);
		return this.gzipIn;
	}

	// 展開後の実データ長は取得できないので常に-1を返す
	@Override
	public long getContentLength() {
		return -1;
	}

}
