// Stand-in for the QREader library (not served): receives the text of a scanned QR code.
package github.nisrulz.qreader;

public interface QRDataListener {
    void onDetected(String data);
}
