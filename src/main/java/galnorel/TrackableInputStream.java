package galnorel;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Conveniently counts bytes read from the parent.
 */
class TrackableInputStream
    extends FilterInputStream
{
    interface Tracker
    {
        void bytesRead(long increment);
    }

    private Tracker m_tracker;


    /**
     * Creates a trackable input stream
     * @param inputStream The parent stream to be tracked.
     * @param tracker The tracker notified of bytes read.
     */
    public TrackableInputStream(InputStream inputStream, Tracker tracker)
    {
        super(inputStream);
        m_tracker = tracker;
    }


    /**
     * @see java.io.FilterInputStream#read()
     */
    @Override
    public int read()
        throws IOException
    {
        // A single-byte read counts 1 only when a byte came back; -1 marks the end of the stream.
        int result = super.read();

        if (-1 != result)
            m_tracker.bytesRead(1);

        return result;
    }


    /**
     * @see java.io.FilterInputStream#read(byte[])
     */
    @Override
    public int read(byte[] buffer)
        throws IOException
    {
        // FilterInputStream delegates to read(byte[],int,int), which counts the bytes
        return super.read(buffer);
    }


    /**
     * @see java.io.FilterInputStream#read(byte[],int,int)
     */
    @Override
    public int read(byte[] buffer, int offset, int length)
        throws IOException
    {
        // -1 marks the end of the stream and is not counted; 0 is passed to the tracker as is.
        int count = super.read(buffer, offset, length);

        if (-1 != count)
            m_tracker.bytesRead(count);

        return count;
    }
    
    
    /**
     * @see java.io.FilterInputStream#skip(long)
     */
    @Override
    public long skip(long skip)
        throws IOException
    {
        long count = super.skip(skip);
        // Skipped bytes count as read, so the total tracks the stream position. A skip may move
        // fewer bytes than asked, and only the actual count is reported.
        m_tracker.bytesRead(count);
        return count;
    }
}
