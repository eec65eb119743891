package com.amazon.pagelabels;

import com.amazon.binaryio.BinaryFileReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidObjectException;

/**
 * Reads a page numbering sidecar file. The header is loaded once, editions are loaded lazily per
 * index, and only the page positions of the most recently requested edition are held.
 */
public class PageNumberingFile
{
    // read only
    // supported file format
    //       short file format version #
    //       short number of editions
    //       int array of offsets to start of edition
    //       int length of file metadata
    //       byte array of file metadata
    //
    //     EDITION
    //       short edition pagination format version
    //       short length of edition metadata
    //       short number of pages
    //       short page position width (in bits)
    //       byte array of edition metadata
    //       n byte page positions
    private static final String ENCODING = "UTF-8";
    /**
     * Each out-of-window seek followed by a read reloads up to this many bytes.
     */
    private static final int BUFFER_SIZE = 4096; //in bytes
    
    //File layout information
    private static final int HEADER_VERSION = 1; //short
    private static final int EDITION_VERSION = 1;//short
    /**
     * A width above 32 bits is rejected, and wider values could not be held in an int position.
     */
    private static final int MAX_POSITION_WIDTH = 32; //the maximum position width that's loadable in memory
    private static final int MAX_POSITION = Integer.MAX_VALUE; // maximum in-memory position
    private static final String READ_MODE = "r"; // RAF file mode
    
    private BinaryFileReader reader;
    private final long fileLength;
    /**
     * Set only after every header array is allocated, so the early returns in the readers never
     * see half-built state.
     */
    private volatile boolean loaded = false;
    
    //Physical characteristics of the file
    private int headerVersion; // short version
    private String metadata;   // optional string length (n) and n bytes
    
    //Edition offsets and length
    private int editionCount; // short count
    private int editionOffsets[];   // array of edition offsets (int)
    private int editionPositions[];   // file positions of the page positions of each edition
    /**
     * Each flag is set only at the end of loadEdition, after that edition's fields have been
     * filled in.
     */
    private volatile boolean editionLoaded[]; // lazily loaded
    private int editionFormats[];
    private int pageCounts[];
    private int positionWidths[];
    private String pageLabels[];
    /**
     * -1 means no positions are loaded. positions is replaced whenever a different edition is
     * requested.
     */
    private volatile int loadedEdition = -1;
    
    private int positions[]; // 1 based array

    public PageNumberingFile(File file) throws FileNotFoundException
    {
        reader = new BinaryFileReader(file, READ_MODE, BUFFER_SIZE);
        fileLength = file.length();
    }
    
    /**
     * Returns the version of the file for the header only
     * @return version number
     * @throws IOException
     */
    public int getHeaderVersion() throws IOException
    {
    	// Once the header is loaded, this returns the cached version without seeking again.
    	readVersion();
    	return headerVersion;
    }
    
    /**
     * Returns the metadata for the header
     * @return file metadata or "" if metadata is absent
     * @throws IOException
     */
    public String getMetadata() throws IOException
    {
    	loadHeader();
    	return metadata;
    }
    
    /**
     * Indicates if the header is valid
     * @return true if valid, false otherwise
     * @throws IOException
     */
    public boolean isValid() throws IOException
    {	
    	try
    	{
    		loadHeader();
    		return true;
    	}
    	catch(InvalidObjectException e)
    	{
    		return false;
    	}
    }
    
    /**
     * Returns the format version of an edition
     * @return edition pagination format version number
     * @throws IOException
     */
    public int getEditionFormatVersion(int editionIndex) throws IOException
    {
    	// Unlike loadEdition, this reads the version without validating it, so an unsupported
    	// format can still be reported.
    	readEditionFormat(editionIndex);
    	return editionFormats[editionIndex];
    }
    
    /**
     * Indicates if an edition is valid
     * @param index of the edition to validate
     * @return true if valid, false otherwise
     * @throws IOException
     */
    public boolean isEditionValid(int editionIndex) throws IOException
    {
    	try
    	{
    		loadEdition(editionIndex);
    		return true;
    	}
    	catch(InvalidObjectException e)
    	{
    		return false;
    	}

    }

    /**
     * Indicates the number of editions
     * @return The number of editions
     * @throws IOException
     */
    public int getEditionCount() throws IOException
    {
    	loadHeader();
    	return editionCount;
    }
    
    /**
     * Indicates the number of pages for an edition
     * @return The number of pages for an edition
     * @throws IOException
     */
    public int getPageCount(int editionIndex) throws IOException
    {
    	loadEdition(editionIndex);
    	return pageCounts[editionIndex];
    }
    
    /**
     * Indicates the edition metadata
     * @return The edition metadata which is the empty string if not present
     * @throws IOException
     */
    public String getEditionMetadata(int editionIndex) throws IOException
    {
    	loadEdition(editionIndex);
    	return pageLabels[editionIndex];
    }
    
    /**
     * Indicates the byte positions of each page within the edition
     * 
     * @param editionIndex edition index
     * @return positions. The i'th page corresponds to the byte position at the offset held in position i.
     * 			Position 0 is set to 0 and is unused
     * @throws IOException
     */
    public synchronized int[] getPagePositions(int editionIndex) throws IOException
    {
    	loadPagePositions(editionIndex);
    	// The field is read under the same lock as the load, so another thread's edition cannot
    	// replace it in between. A later call for another edition replaces the field without
    	// changing an array handed out earlier.
    	return positions;
    }
    
    public boolean isOpen()
    {
 	   if (reader != null)
 	      return true;
 	   else
 	       return false;
    }

    public void close() throws IOException
    {
 	   // After close, reader is null, so any later load that needs the file fails with a
 	   // NullPointerException.
 	   reader.close();
 	   reader = null;
    }
    
    private synchronized void readVersion() throws IOException
    {
    	if(loaded)
    	{
    		return;
    	}
    	// This reads only the leading short and does not set loaded, so the full header load still
    	// happens later.
    	reader.seek(0);
        headerVersion = reader.readShort();
    }
    
    private synchronized void loadHeader() throws IOException
    {
    	if(loaded)
    	{
    		return;
    	}
    	else
    	{
	    	reader.seek(0);
	        headerVersion = reader.readShort();
	        
	        if (headerVersion != HEADER_VERSION)
	        {
		           throw(new InvalidObjectException("Unsupported page numbering file format version " + headerVersion));
	        }
	        editionCount = reader.readShort();
	        // The value comes from readShort and can be negative because of sign extension. A
	        // negative value is rejected here before any array is sized from it.
	        checkLength(editionCount, Integer.MAX_VALUE, "edition count");
	        editionOffsets = new int[editionCount];
	        for (int i = 0; i < editionCount; i++)
	        {
	          editionOffsets[i] = reader.readInt();
	        }
	        int metadataLength = reader.readInt();
	        // The metadata must fit in the bytes that remain after the offset table. For example,
	        // in a 100-byte file with the reader at 14, at most 86 bytes are accepted.
	        checkLength(metadataLength, fileLength - reader.getPosition(), "header metadata length");
	        byte[] metadataBytes = new byte[metadataLength];
	        metadata = "";
	        if (metadataLength > 0)
	        {
	          int bytesRead = reader.readBytes(metadataBytes);
		      // -1 marks the header for the error message.
		      checkMetadataLength(metadataLength, bytesRead, -1);
	          metadata = new String(metadataBytes, ENCODING);
	        }
	
	        editionPositions = new int[editionCount];
	        editionFormats = new int[editionCount];
	        pageCounts = new int[editionCount];
	        positionWidths = new int[editionCount];
	        pageLabels = new String[editionCount];
	        
	        editionLoaded = new boolean[editionCount];
	        loaded = true;
    	}
    }
    
    private synchronized void readEditionFormat(int editionIndex) throws IOException
    {
    	loadHeader();
    	checkEditionIndex(editionIndex, editionCount);
    	if(editionLoaded[editionIndex])
    	{
    		return;
    	}
    	// Offsets are absolute file positions that come from the header table.
    	reader.seek(editionOffsets[editionIndex]);
        
        int editionPaginationFormatVersion = reader.readShort();
        editionFormats[editionIndex] = editionPaginationFormatVersion;
    }
    
    private synchronized void loadEdition(int editionIndex) throws IOException
    {
    	loadHeader();
    	checkEditionIndex(editionIndex, editionCount);
    	if(editionLoaded[editionIndex])
    	{
    		return;
    	}
    	reader.seek(editionOffsets[editionIndex]);
        
        int editionPaginationFormatVersion = reader.readShort();
        if(editionPaginationFormatVersion != EDITION_VERSION)
        {
            throw(new InvalidObjectException("Unsupported edition pagination format " + editionPaginationFormatVersion + " for edition " + editionIndex));
        }
        editionFormats[editionIndex] = editionPaginationFormatVersion;
        
        // The edition layout is version, metadata length, page count, and width, each a signed
        // short. The metadata bytes follow only after all four.
        int editionMetadataLength = reader.readShort();
        checkLength(editionMetadataLength, Integer.MAX_VALUE, "metadata length for edition " + editionIndex);
        byte[] editionMetadataBytes = null;
        pageCounts[editionIndex] = reader.readShort();
        // This allows pageCount + 1 array slots without overflow. Since the value is a short, it
        // is at most 32767 in practice.
        checkLength(pageCounts[editionIndex], Integer.MAX_VALUE - 1, "page count for edition " + editionIndex);
        int positionWidth = reader.readShort();
        // A width that is not a multiple of 8 is rounded down when it is turned into bytes later.
        // A width of 0 reads every position as 0.
        if(positionWidth > MAX_POSITION_WIDTH)
        {
        	throw(new InvalidObjectException("Unsupported pagination format position width " + positionWidth + " for edition " + editionIndex));
        }
        positionWidths[editionIndex] = positionWidth;
        
		editionMetadataBytes = new byte [editionMetadataLength];
        String editionMetadata = "";
        if (editionMetadataLength > 0)
        {
          int bytesRead = reader.readBytes(editionMetadataBytes);
          checkMetadataLength(editionMetadataLength, bytesRead, editionIndex);
          editionMetadata = new String(editionMetadataBytes, ENCODING);
        }
        // the page positions follow the edition metadata
		editionPositions[editionIndex] = (int)reader.getPosition();
        pageLabels[editionIndex] = editionMetadata;
        editionLoaded[editionIndex] = true;
    }
    
	private synchronized void loadPagePositions(int editionIndex) throws IOException
    {
		loadEdition(editionIndex);
		if(editionIndex == loadedEdition)
		{
			return;
		}
		
		int pageCount = pageCounts[editionIndex];
		// For example, a width of 24 gives 3 bytes per page.
		int positionByteCount = positionWidths[editionIndex] / 8;
		// There is one slot per page plus the unused slot 0.
		positions = new int[pageCount + 1];
    	reader.seek(editionPositions[editionIndex]);
        for(int pageNum = 1; pageNum <= pageCount; pageNum++)
        {
        	long positionValue = readPosition(positionByteCount);
        	// Throw exception if position exceed max array.
        	checkPosition(positionValue);
        	
        	positions[pageNum] = (int)positionValue;
        }
        
        loadedEdition = editionIndex;
	}
    
    private long readPosition(int positionByteCount) throws IOException
    {
    	long positionValue = 0;
    	int shift = 8 * positionByteCount;
    	for(int byteNum = 0; byteNum < positionByteCount; byteNum++)
    	{
    		shift -= 8;
    		// Positions are big-endian and unsigned. For example, with 3 bytes 01 00 02, the
    		// shifts are 16, 8 and 0, which gives 65538. At end of file, -1 << shift adds a
    		// negative value instead of failing.
    		positionValue += ((long)reader.readUnsignedByte() << shift); 
    	}
    	return positionValue;
    }
    
    private static void checkEditionIndex(int editionIndex, int editionCount)
    {
    	if(editionIndex >= editionCount || editionIndex <= -1)
    	{
    	   throw new IndexOutOfBoundsException("The requested page numbering edition at index " + editionIndex + " is out of bounds " +
                                               "for the available count of editions " + editionCount);
    	}
    }
    
    private static void checkLength(int length, long maxLength, String description) throws InvalidObjectException
    {
		if(length < 0 || length > maxLength)
		{
			throw(new InvalidObjectException("Invalid " + description + " " + length));
		}
    }
    
    private static void checkPosition(long positionValue) throws IOException
    {
		// A 32-bit position with its top byte at 0x80 or above exceeds the maximum, since
		// readPosition shifts in long; a read past end of file gives a negative value.
		if(positionValue < 0 || positionValue > MAX_POSITION)
		{
			throw(new IOException("Unsupported pagination position " + positionValue + " exceeding the maximum in-memory position " + MAX_POSITION));
		}
    }
    
    private static void checkMetadataLength(int expectedLength, int actualLength, int editionIndex) throws IOException
    {
		// A short read means the file ended inside the declared metadata region.
		if(actualLength != expectedLength)
		{
			String errorMessage = "The metadata region was specified as " + expectedLength + " bytes but ended after " + 
					actualLength + " bytes " + (editionIndex >= 0 ? "for edition " + editionIndex : "for the header");
			throw(new InvalidObjectException(errorMessage));
		}
    }
}
