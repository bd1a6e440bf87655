// Stand-in for PdfViewPager's es.voghdev.pdfviewpager.library.util.FileUtil: file-name helper.
package es.voghdev.pdfviewpager.library.util;

public class FileUtil {

    /** The last path segment of the URL, e.g. "http://h/a/b.pdf" gives "b.pdf". */
    public static String extractFileNameFromURL(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
