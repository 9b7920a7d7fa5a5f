/*
 * Reads a zlib-deflated JSON Neo pen file into a NeoForm and turns each Neo page into a Milador
 * page with Milador strokes. It then groups the pages through App and AppRange so that splitByTime
 * yields the filled-in forms. parseNeo() finds each page's application and range by its formatted
 * address and loads one descriptor per application key. parseNeo(FormDescriptor) matches raw
 * addresses against a single descriptor instead. Both drop optional photo tick boxes without
 * strokes and return null on any exception; each public call reads the file again, and
 * setMinAttach only affects parseNeo().
 */
package com.lordevo.router.milador;

import android.util.Log;

import com.lordevo.router.core.TransactionFileHandler;
import com.lordevo.router.database.VerificationApplicationDAO;
import com.lordevo.router.database.beans.PageRangeBean;
import com.lordevo.router.milador.fields.AttachPhotoTickBox;
import com.lordevo.router.milador.fields.FieldBase;
import com.lordevo.router.milador.mad.FormDescriptor;
import com.lordevo.router.milador.mad.PageDescriptor;
import com.lordevo.router.milador.mad.ReadDescriptorXMLAsync;
import com.lordevo.router.neopen.NeoForm;
import com.lordevo.router.neopen.NeoPage;
import com.lordevo.router.neopen.NeoPoint;
import com.lordevo.router.neopen.NeoStroke;
import com.lordevo.router.service.DestinyService;
import com.lordevo.router.utilities.BaseLogger;
import com.milador.javame.PenSample;
import com.milador.javame.PenStroke;
import com.milador.javame.SampleIterator;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.InflaterInputStream;

/**
 * Reads the app's own Neo pen files (.neo: the JSON of a NeoForm, zlib-deflated) and parses them
 * into forms like PgcParser does for PGC files. A Neo page has the address
 * section.owner.note.pageid; its dots are taken in Milador units (NeoPoint.getMiladorX/Y), so the
 * same form descriptors serve both pens.
 */
public class NeoFormParser {
    private static final String TAG = NeoFormParser.class.getSimpleName();

    private final File neoFile;
    /** As in PgcParser: 0 until setMinAttach is called. */
    private int minAttach;

    public NeoFormParser(File neoFile) {
        this.neoFile = neoFile;
    }

    public void setMinAttach(int minAttach) {
        this.minAttach = minAttach;
    }

    /**
     * The address of the form's first page (lowest page id), e.g. "3.27.603.1"; "" when the file
     * cannot be read or has no page.
     */
    public String getTriggeredPageAddress() {
        try {
            NeoForm neoForm = readNeoForm();
            if (neoForm.getPages().isEmpty()) {
                BaseLogger.INSTANCE.logError(TAG, "No page in " + neoFile.getName());
                return "";
            }
            // The first page in the NeoForm's list is taken as it is; nothing is sorted here.
            return pageAddress(neoForm, neoForm.getPages().get(0));
        } catch (Exception e) {
            BaseLogger.INSTANCE.logError(TAG, "Exception occurred while getting Triggered Page Address: " + e.toString());
        }
        return "";
    }

    /**
     * Forms of the pages that lie in the verification application ranges, each application with
     * its own descriptor; null on any failure, as PgcParser.parsePGC().
     */
    public Form[] parseNeo() {
        try {
            NeoForm neoForm = readNeoForm();
            DestinyService destinyServiceInstance = DestinyService.getDestinyServiceInstance();
            VerificationApplicationDAO verificationApplicationDAO = (VerificationApplicationDAO) VerificationApplicationDAO.getInstance();
            // Holds one App per application key, found by a linear search, so pages of one
            // application in several ranges share one descriptor; App keeps those ranges apart by
            // their start and end.
            List<App> apps = new ArrayList<>();
            for (NeoPage neoPage : neoForm.getPages()) {
                String pageAddress = pageAddress(neoForm, neoPage);
                String formattedPageAddress = TransactionFileHandler.formatPageAddress(pageAddress);
                PageRangeBean pageRangeBean = verificationApplicationDAO.getAppKeyFromPageAddress(destinyServiceInstance, formattedPageAddress);
                App app = null;
                for (App knownApp : apps) {
                    if (knownApp.getFormDescriptor().getAppKey() == pageRangeBean.getAppKey()) {
                        app = knownApp;
                        break;
                    }
                }
                if (app == null) {
                    // Runs only for the first page of each application key; a missing descriptor
                    // aborts the whole parse with null, not just this page.
                    FormDescriptor formDescriptor = new ReadDescriptorXMLAsync(destinyServiceInstance, pageRangeBean.getAppKey(), true, minAttach).readDescriptorXML();
                    if (formDescriptor == null) {
                        BaseLogger.INSTANCE.logError(TAG, "parseNeo - formDescriptor == null");
                        return null;
                    }
                    // With neo set, App puts every page into copy 0, so repeated fillings of the
                    // same addresses are told apart only by time in splitByTime.
                    app = new App(formDescriptor, true);
                    apps.add(app);
                }
                // App derives the page number as the offset from the range start modulo the page
                // count: an address 5 above the start with a 4-page descriptor is page 1, copy 0.
                app.addPage(pageAddress, penStrokes(neoPage), formattedPageAddress, pageRangeBean.getPageRangeStart(), pageRangeBean.getPageRangeEnd());
            }
            List<Form> forms = new ArrayList<>();
            for (App app : apps) {
                // Forms come application by application in the order first seen, and within an
                // application by range, then by start time.
                forms.addAll(app.splitByTime());
            }
            return removeUntickedPhotoBoxes(forms);
        } catch (Exception e) {
            BaseLogger.INSTANCE.logError(TAG, "Exception occurred while assigning pen strokes to Input: " + e.toString());
        }
        return null;
    }

    /**
     * Forms of the pages whose raw address matches a page descriptor of the given descriptor, as
     * PgcParser.parsePGC(FormDescriptor); null on any failure.
     */
    public Form[] parseNeo(FormDescriptor formDescriptor) {
        try {
            NeoForm neoForm = readNeoForm();
            // The 0..0 bounds are never used: pages go straight into copy 0, bypassing App's
            // offset arithmetic.
            AppRange appRange = new AppRange(0L, 0L, true);
            for (NeoPage neoPage : neoForm.getPages()) {
                String pageAddress = pageAddress(neoForm, neoPage);
                for (PageDescriptor pageDesc : formDescriptor.getPageDescList()) {
                    // Exact string match on the raw dotted address; the first matching descriptor
                    // wins, and pages matching none are dropped.
                    if (pageDesc.getPageAddress().equals(pageAddress)) {
                        appRange.addPage(0, new CustomPage(pageAddress, penStrokes(neoPage), pageDesc));
                        break;
                    }
                }
            }
            App app = new App(formDescriptor, true);
            app.addAppRange(appRange);
            return removeUntickedPhotoBoxes(app.splitByTime());
        } catch (Exception e) {
            BaseLogger.INSTANCE.logError(TAG, "Exception occurred while assigning pen strokes to Input: " + e.toString());
        }
        return null;
    }

    /**
     * As PgcParser: on forms whose photos are asked for by field, optional photo tick boxes
     * without strokes are removed.
     */
    private Form[] removeUntickedPhotoBoxes(List<Form> forms) {
        for (Form form : forms) {
            // Only forms whose descriptor asks for photos per field are changed; other forms keep
            // all their boxes.
            if (form.getFormDesc().getPhotoAttach().equals("field")) {
                for (CustomPage customPage : form.getPages()) {
                    List<FieldBase> fieldBaseList = customPage.getFields();
                    // Walks backwards so that remove(j) does not shift the indices still to be
                    // visited.
                    for (int j = fieldBaseList.size() - 1; j > -1; j--) {
                        FieldBase field = fieldBaseList.get(j);
                        // Exact class match; isInputRequired also covers a box with a minimum
                        // photo count above 0, so such boxes stay even when blank.
                        if (field.getClass().equals(AttachPhotoTickBox.class) && !field.isInputRequired() && !field.hasPenStrokes()) {
                            Log.d(TAG, "parseNeo - remove AttachPhotoTickBox without pen strokes");
                            fieldBaseList.remove(j);
                        }
                    }
                }
            }
        }
        return forms.toArray(new Form[forms.size()]);
    }

    /**
     * The NeoForm of the file: inflated (zlib), then read as JSON.
     */
    private NeoForm readNeoForm() throws IOException {
        InputStream in = null;
        try {
            in = new InflaterInputStream(new FileInputStream(neoFile));
            ByteArrayOutputStream json = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                json.write(buffer, 0, read);
            }
            // The whole inflated file is buffered in memory and decoded as UTF-8 before parsing.
            return new NeoForm(new JSONObject(json.toString("UTF-8")));
        } catch (org.json.JSONException e) {
            // JSON errors are rethrown as IOException, so callers handle a single failure type;
            // both public callers then log and return "" or null.
            throw new IOException("Not a Neo form: " + neoFile.getName(), e);
        } finally {
            // Closing the InflaterInputStream also closes the FileInputStream it wraps.
            if (in != null) {
                in.close();
            }
        }
    }

    private static String pageAddress(NeoForm neoForm, NeoPage neoPage) {
        // Gives the raw dotted form that parseNeo(FormDescriptor) compares with page descriptor
        // addresses and that TransactionFileHandler.formatPageAddress turns into the 12-digit
        // form.
        return neoForm.getSectionId() + "." + neoForm.getOwnerId() + "." + neoForm.getNoteId() + "." + neoPage.getPageId();
    }

    private static PenStroke[] penStrokes(NeoPage neoPage) {
        List<NeoStroke> strokes = neoPage.getStrokes();
        PenStroke[] penStrokes = new PenStroke[strokes.size()];
        for (int i = 0; i < penStrokes.length; i++) {
            // Each stroke is only wrapped here; its dots are read and converted when a sample
            // iterator walks them.
            penStrokes[i] = new NeoPenStroke(strokes.get(i));
        }
        return penStrokes;
    }

    /**
     * A Neo stroke seen as a Milador pen stroke; sample coordinates rounded to whole units.
     */
    private static class NeoPenStroke implements PenStroke {
        private final NeoStroke stroke;

        NeoPenStroke(NeoStroke stroke) {
            this.stroke = stroke;
        }

        @Override
        public int getSampleCount() {
            return stroke.getDots().size();
        }

        @Override
        public SampleIterator getSampleIterator() {
            // A fresh iterator on each call, so a stroke can be walked more than once, as in
            // CustomPage.assignStroke and later FieldBase.getValue.
            return new SampleIterator() {
                private int next = 0;

                @Override
                public boolean hasMoreSamples() {
                    return next < stroke.getDots().size();
                }

                @Override
                public PenSample nextSample() {
                    NeoPoint dot = stroke.getDots().get(next++);
                    // Math.round gives the nearest whole Milador unit, with halves rounded up:
                    // 12.5 becomes 13, and -12.5 becomes -12.
                    final long x = Math.round(dot.getMiladorX());
                    final long y = Math.round(dot.getMiladorY());
                    return new PenSample() {
                        @Override
                        public long getX() {
                            return x;
                        }

                        @Override
                        public long getY() {
                            return y;
                        }
                    };
                }
            };
        }

        @Override
        public long getStartTime() {
            // Passed through unchanged; CustomPage.getStartTime and splitByTime order pages by
            // these values.
            return stroke.getStarttime();
        }

        @Override
        public long getEndTime() {
            return stroke.getEndtime();
        }
    }
}
