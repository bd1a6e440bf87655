// Stand-in for PdfViewPager's es.voghdev.pdfviewpager.library.remote.DownloadFile: the listener told
// how fetching a remote file to a local path went.
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {

    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
