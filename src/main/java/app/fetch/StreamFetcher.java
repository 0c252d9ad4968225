package app.fetch;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.Loader;
import com.google.android.exoplayer2.upstream.StatsDataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

/**
 * A fetcher that opens the data described by a {@link DataSpec} and parses it into a result.
 */
public final class StreamFetcher<T> implements Loader.Loadable {

    private final StatsDataSource dataSource;
    private final Parser<? extends T> parser;
    public final DataSpec dataSpec;
    public final int type;

    /**
     * Written by load and read through getData, possibly on another thread. It stays null
     * until a parse completes, and keeps its previous value if a load throws.
     */
    private volatile T data;

    /**
     * @param uri        Source of the data.
     */
    public StreamFetcher(DataSource connection, Uri uri, int type,
                         Parser<? extends T> parser) {
        this(connection, new DataSpec(uri, 3), type, parser);
    }

    public StreamFetcher(DataSource connection, DataSpec dataSpec, int type,
                         Parser<? extends T> parser) {
        this.dataSource = new StatsDataSource(connection);
        this.dataSpec = dataSpec;
        this.type = type;
        this.parser = parser;
    }

    @Override
    public final void load() throws IOException {
        // The shared source is reset before every load so that a repeated load starts again
        // from the beginning.
        dataSource.resetBytesRead();
        DataSourceInputStream dataSourceReader = new DataSourceInputStream(dataSource, dataSpec);

        try {
            dataSourceReader.open();
            // Parsing begins only after open() succeeds. The parser gets the URI the source
            // reports once it is open.
            Uri url = Assertions.checkNotNull(dataSource.getUri());
            data = parser.parse(url, dataSourceReader);

        } finally {
            // The reader is closed whether parsing returns or throws.
            Util.closeQuietly(dataSourceReader);
        }
    }

    public long getContentLength() {
        return dataSource.getBytesRead();
    }

    public Map<String, List<String>> getResponseHeaders() {
        return dataSource.getLastResponseHeaders();
    }

    public final T getData() {
        return data;
    }

    @Override
    public final void cancelLoad() {
    }

    public Uri getUri() {
        return dataSource.getLastOpenedUri();
    }

    public interface Parser<T> {
        T parse(Uri uri, InputStream is) throws IOException;
    }
}
