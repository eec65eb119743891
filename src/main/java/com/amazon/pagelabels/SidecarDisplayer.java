/*
 * Reads the binary page numbering file named on the command line and prints its header, then, for
 * each edition, its format version, page count, metadata, the label ranges built from the
 * edition's page map, and each page's byte position with its label. Every value comes from
 * PageNumberingFile getters, which load the header and edition lazily on first use. Any exception
 * ends the run with a printed message or stack trace, and the finally block closes the file if it
 * is still open.
 */
package com.amazon.pagelabels;

import com.amazon.pagelabel.NumberingScheme;
import com.amazon.pagelabel.PageLabelIndex;
import com.amazon.pagelabel.PageLabelSegment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;

import org.json.JSONObject;

/*
 * Prints the contents of a binary page label sidecar file.
 */
public class SidecarDisplayer
{

	public static void main(String[] args)
	{
		if (args.length == 0)
		{
			System.out.println("Usage: java BinaryPageLabelSidecarDisplayer <sidecarFileSource>");
			return;
		}
		new SidecarDisplayer().displaySidecar(args[0]);
	}

	private PrintStream out = System.out;

	private static final String PAGE_MAP_KEY = "pageMap";

	private void displaySidecar(String filepath)
	{
		PageNumberingFile pnf = null;
		try
		{
			File file = new File(filepath);
			// The file is opened here; if any step throws or returns early, the finally closes it.
			pnf = new PageNumberingFile(file);
			// Output version, metadata
			out.println(filepath + "\n----------");
			// getHeaderVersion reads the version short without checking it, so an unsupported
			// version is still printed; getMetadata then loads the header, which throws
			// InvalidObjectException, and the catch below prints its stack trace.
			out.println("Header Version: " + pnf.getHeaderVersion());
			out.println("Header Metadata: " + pnf.getMetadata());

			// Output counts, positions
			int editionCount = pnf.getEditionCount();
			out.println("Number of Editions: " + editionCount);

			PageLabelIndex index;
			JSONObject pageLabelSidecarMetadataJSON;

			for (int i = 0; i < editionCount; i++)
			{
				out.println("----- Edition " + i + " -----");
				// Only the edition's version short is read here; getPageCount loads the whole
				// edition and throws if that format is unsupported.
				out.println("Edition File format verson: " + pnf.getEditionFormatVersion(i));
				out.println("Page Count: " + pnf.getPageCount(i));
				// Empty edition metadata gives the string "", which org.json rejects with a
				// JSONException; the generic catch handles it.
				pageLabelSidecarMetadataJSON = new JSONObject(pnf.getEditionMetadata(i));
				// The per-edition metadata is parsed as JSON and must carry the page map string.
				// When it is missing, the whole display stops.
				if (!pageLabelSidecarMetadataJSON.has(PAGE_MAP_KEY))
				{
					out.println("Page number sidecar edition doesn't contain appropriate metadata (missing pageMap).");
					return;
				}
				out.println("Page Map: " + pnf.getEditionMetadata(i));
				// The array is 1-based with slot 0 unused, so a page count of 3 gives length 4 and
				// the page loop below visits indexes 1 to 3.
				int pagePositions[] = pnf.getPagePositions(i);

				// Output page labels
				index = new PageLabelIndex((String) pageLabelSidecarMetadataJSON.get(PAGE_MAP_KEY), pnf.getPageCount(i));

				out.println("Arabic Only?: " + index.hasOnlyDecimalRanges());
				out.println("Largest Page Label: " + index.getLastPageLabel());
				out.println("Num Sequences: " + index.getRanges().size());
				for (PageLabelSegment range : index.getRanges())
				{
					int[] bounds = range.getLabelBounds();
					out.print("Sequence -- start: " + bounds[0] + ", end: " + bounds[1]);
					if (range.getScheme().equals(NumberingScheme.ARABIC))
					{
						out.println(" Arabic");
					}
					else if (range.getScheme().equals(NumberingScheme.ROMAN))
					{
						out.println(" Roman");
					}
					else if (range.getScheme().equals(NumberingScheme.CUSTOM))
					{
						out.println(" Custom");
					}
					else
					{
						out.println(" Other page label type");
					}
					out.println("   first ordinal page: " + range.getStartOrdinal() + ", first page label: "
							+ range.getStartLabel());
					out.println("   last ordinal page: " + range.getEndOrdinal() + ", last page label: "
							+ range.getEndLabel());
				}

				// Output all pages, with labels based on sequences

				for (int j = 1; j < pagePositions.length; j++)
				{
					out.println("ordinal page: " + j + ", position: " + pagePositions[j] + ", page label: \""
							+ index.getPageLabel(j) + "\"");
				}
			}

			// Closing sets the reader to null, so isOpen returns false and the finally block does
			// not close a second time.
			pnf.close();
		}
		catch (FileNotFoundException e)
		{
			// Only the PageNumberingFile constructor throws this, so pnf stays null and the
			// finally block has nothing to close.
			out.print("File not found: " + filepath);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (pnf != null && pnf.isOpen())
			{
				try
				{
					pnf.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
