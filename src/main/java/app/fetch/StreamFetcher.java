package app.fetch;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import util.IoUtils;
import util.UriUtils;

/**
 * A fetcher that opens the data described by a {@link DataSpec} and parses it into a result.
 */
public final class StreamFetcher<T> implements Loader.DataFetcher {

    private final ConnectionDataSource dataSource;
    private final Parser<? extends T> parser;
    public final DataSpec dataSpec;
    public final int retryCount;

    /**
     * Written by loadData and read through getData, possibly on another thread. It stays null
     * until a parse completes, and keeps its previous value if a load throws.
     */
    private volatile T data;

    /**
     * @param uri        Source of the data.
     */
    public StreamFetcher(HttpConnection connection, Uri uri, int timeOut,
                         Parser<? extends T> parser) {
        this(connection, new DataSpec(uri, 3), timeOut, parser);
    }

    public StreamFetcher(HttpConnection connection, DataSpec dataSpec, int timeOut,
                         Parser<? extends T> parser) {
        this.dataSource = new ConnectionDataSource(connection);
        this.dataSpec = dataSpec;
        this.retryCount = timeOut;
        this.parser = parser;
    }

    @Override
    public final void loadData() throws IOException {
        // The shared source is reset before every load so that a repeated loadData starts again
        // from the beginning.
        dataSource.reset();
        DataSourceReader dataSourceReader = new DataSourceReader(dataSource, dataSpec);

        try {
            dataSourceReader.open();
            // Parsing begins only after open() succeeds. The parser gets the URI the source
            // reports once it is open.
            Uri url = UriUtils.checkNotNull(dataSource.getUri());
            data = parser.parse(url, dataSourceReader);

        } finally {
            // The reader is closed whether parsing returns or throws.
            IoUtils.closeQuietly(dataSourceReader);
        }
    }

    public long getContentLength() {
        return dataSource.getContentLength();
    }

    public Map<String, List<String>> getResponseHeaders() {
        return dataSource.getResponseHeaders();
    }

    public final T getData() {
        return data;
    }

    @Override
    public final void cancel() {
    }

    public Uri getUri() {
        return dataSource.getLastUri();
    }

    public interface Parser<T> {
        T parse(Uri uri, InputStream is) throws IOException;
    }
}
