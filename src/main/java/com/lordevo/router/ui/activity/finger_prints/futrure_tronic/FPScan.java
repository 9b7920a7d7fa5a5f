/*
 * Runs at most one background capture loop per FPScan: start builds and starts a ScanThread only
 * when none is held, and stop cancels it and drops the reference so the next start makes a fresh
 * thread. Both methods lock the FPScan instance. The thread talks to FtrScanActivity only through
 * its static mStop flag, mSyncObj monitor and mImageFP buffer.
 */
package com.lordevo.router.ui.activity.finger_prints.futrure_tronic;

public class FPScan {
    private ScanThread mScanThread;

    public FPScan() {
    }

    public synchronized void start() {
        if (mScanThread == null) {
            mScanThread = new ScanThread();
            mScanThread.start();
        }
    }

    public synchronized void stop() {
        if (mScanThread != null) {
            mScanThread.cancel();
            mScanThread = null;
        }
    }

    private class ScanThread extends Thread {
        private String strInfo;
        private boolean bRet;
        private int errCode;
        private int flag;
        private int mask;
        private boolean bGetInfo = false;

        public ScanThread() {
        }

        @Override
        public void run() {
            // Frames go into FtrScanActivity.mImageFP, where SaveImageByFileFormat reads them.
            FtrScanActivity.InitFingerPictureParameters(UsbScanner.getImageWidth(), UsbScanner.getImageHeight());
            // Each pass fills the buffer while holding mSyncObj, then waits up to 100 ms, which
            // releases the lock; an interrupt ends the thread.
            while (!FtrScanActivity.mStop) {
                synchronized (FtrScanActivity.mSyncObj) {
                    UsbScanner.getFrame(FtrScanActivity.mImageFP);
                    try {
                        FtrScanActivity.mSyncObj.wait(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }

        public void cancel() {
            // mStop is set before notifyAll so the woken loop fails its while test; join then
            // blocks the caller until run returns.
            FtrScanActivity.mStop = true;
            try {
                synchronized (FtrScanActivity.mSyncObj) {
                    FtrScanActivity.mSyncObj.notifyAll();
                }
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }
}
