package com.amazon.binaryio;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * RAF based file reader that maintains a buffer. The file is re-read
 * if the position moves outside of the buffer. Not thread safe.
 */
public class BinaryFileReader
{
    private final RandomAccessFile file;
    private byte[] buffer;
    // the file pointer for this class
    private int position;
    // the position in the underlying file that corresponds to the start of the buffer
    private int bufferStart;
    // the number of valid bytes in the buffer (-1 at end of file)
    private int bufferLength;
    // the file is closed
    private boolean closed;

    public BinaryFileReader(File file, String mode, int bufferSize)
        throws FileNotFoundException
    {
        this.file = new RandomAccessFile(file, mode);
        buffer = new byte[bufferSize];
        // start in the open state
        closed = false;
        // Initialize buffer state such that the first
        // attempt to read a byte will trigger a file read
        bufferStart = -1;
        position = 0;
    }
    
    private void ensureOpen()
        throws IOException
	{
		if (closed)
		{
			throw new IOException("File is closed.");
		}
	}

    private void fillBuffer()
    	throws IOException
    {
        // Load the chunk of the file that starts at the current file pointer
        // (position) into the buffer with a single read.
        file.seek(position);
        bufferStart = position;
        bufferLength = 0;
        // RandomAccessFile.read returns -1 at end of file, so bufferLength is -1 there and the
        // range checks below then never match, which makes readUnsignedByte report end of input.
        bufferLength = file.read(buffer);
    }

    public int readUnsignedByte()
    	throws IOException
    {
        ensureOpen();
        // Determine if the relative position within the buffer at which
        // we want to read can be served from this buffer, or if the
        // buffer needs to be re-filled with a more appropriate window
        // of data
        if (bufferStart < 0 ||
            position < bufferStart ||
            position - bufferStart >= bufferLength)
        {
            fillBuffer();
        }
        // Read the byte if it was available, or else indicate there
        // are no more bytes available
        int value = -1;
        // This check is repeated after the refill because the refill may still yield no byte at
        // the position, at end of file.
        if (bufferStart >= 0 &&
            position >= bufferStart &&
            position - bufferStart < bufferLength)
        {
            // Masking with 0xFF gives 0..255, so a byte value of -1 is never confused with the end
            // marker.
            value = buffer[position - bufferStart] & 0xFF;
            position++;
        }
        return value;
    }
    
    public int readBytesRange(byte bytes[], int offset, int length)
        throws IOException
    {
        int b = 0;
        int i = 0;
        // The loop stops at the first -1. Bytes copied before the end are kept, so a short read
        // returns a count below length.
        for (; i < length && b != -1;)
        {        	
            if((b = readUnsignedByte()) != -1)
            {
                bytes[offset + i++] = (byte)b;
            }
        }
        // Returns -1 only when nothing was copied, including a requested length of 0.
        return i != 0 ? i : -1;
    }

    public int readBytes(byte bytes[])
        throws IOException
    {
        return readBytesRange(bytes, 0, bytes.length);
    }

    public char readChar()
        throws IOException
    {
        int b1 = readUnsignedByte();
        int b2 = readUnsignedByte();
        // One negative value is enough to make the OR negative, so any end of file among the bytes
        // raises EOFException.
        if((b1 | b2) < 0)
        {
            throw new EOFException();
        } else
        {
            return (char)((b1 << 8) | b2);
        }
    }

    public int readInt()
        throws IOException
    {
        int b1 = readUnsignedByte();
        int b2 = readUnsignedByte();
        int b3 = readUnsignedByte();
        int b4 = readUnsignedByte();
        if((b1 | b2 | b3 | b4) < 0)
        {
            throw new EOFException();
        } else
        {
            // The bytes are combined big-endian, for example 00 00 01 02 gives 258.
            return (b1 << 24) + (b2 << 16) + (b3 << 8) + (b4 << 0);
        }
    }

    public int readShort()
        throws IOException
    {
        int b1 = readUnsignedByte();
        int b2 = readUnsignedByte();
        if((b1 | b2) < 0)
        {
            throw new EOFException();
        } else
        {
            // The cast to short sign-extends, so FF FE reads as -2 and not 65534.
            return (short)((b1 << 8) + (b2 << 0));
        }
    }

    public void seek(long pos)
        throws IOException
    {
        ensureOpen();
        // The position is truncated to int, so offsets of 2 GiB or more wrap. Only the pointer
        // moves here, and the buffer is checked on the next read.
        position = (int)pos;
    }

    public long getPosition()
        throws IOException
    {
        ensureOpen();
        return position;
    }

    public void close()
        throws IOException
    {
        // A second close throws IOException because ensureOpen fails on a closed reader.
        ensureOpen();
        file.close();
        closed = true;
        buffer = null;
        bufferLength = 0;
    }
}
