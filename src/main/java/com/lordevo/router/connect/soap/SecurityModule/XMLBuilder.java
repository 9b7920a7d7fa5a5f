/*
 * Builds the routing transaction XML for one pen transaction as a string and returns it together
 * with a derived XML file name. initialiseTransactionXmlString first finds the pgc pen file among
 * the attachments. It then has seperatedForms group jpg/jpg2 images and parked field values by
 * form number into SeparatedForm buckets. Each bucket becomes one formtran element with notary,
 * files and ver children; with no buckets, a single bare formtran is written instead. The pgc,
 * gpsloc and closing elements follow, and every time is rendered through one shared
 * SimpleDateFormat.
 */
package com.lordevo.router.connect.soap.SecurityModule;

import com.lordevo.router.database.beans.ParkedFieldBean;
import com.lordevo.router.database.beans.PenTransactionBean;
import com.lordevo.router.database.beans.TransactionFileBean;
import com.lordevo.router.utilities.BaseLogger;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class XMLBuilder {
    private static final String TAG = XMLBuilder.class.getSimpleName();
    /**
     * Shared by both time helpers. Output has milliseconds but no zone offset, so times appear in
     * the device's default time zone.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    /**
     * Bucket for one form number: the jpg attachments whose file name ends in that number, and the
     * parked fields whose form number matches it. seperatedForms fills both lists in the order the
     * items arrive.
     */
    private static class SeparatedForm {
        private int formIndex;
        private List<TransactionFileBean> attachmentBeans;
        private Vector<ParkedFieldBean> parkedFieldBeanList;

        public SeparatedForm(int formIndex) {
            this.formIndex = formIndex;
            attachmentBeans = new ArrayList<>();
            parkedFieldBeanList = new Vector<>();
        }

        public int getFormIndex() {
            return formIndex;
        }

        public void addAttachmentBean(TransactionFileBean attachmentBean) {
            attachmentBeans.add(attachmentBean);
        }

        public List<TransactionFileBean> getAttachmentBeans() {
            return attachmentBeans;
        }

        public Vector<ParkedFieldBean> getParkedFieldBeanList() {
            return parkedFieldBeanList;
        }

        public void addParkedFieldBean(ParkedFieldBean parkedFieldBean) {
            parkedFieldBeanList.add(parkedFieldBean);
        }
    }

    /**
     * Returns {xmlFileName, xml}, or null when no attachment has type pgc. parkedFieldBeanList may
     * be null, but attachmentFiles must not be, because it is iterated before anything else.
     */
    public static String[] initialiseTransactionXmlString(PenTransactionBean penTransactionBean, Vector<TransactionFileBean> attachmentFiles, Vector<ParkedFieldBean> parkedFieldBeanList) {
        StringBuilder xmlStringBuilder = new StringBuilder();
        xmlStringBuilder.append("<dtran xmlns=\"http://destiny.com/xml/routertrans\">\n");
        //Begin Form Object
        xmlStringBuilder.append("  <form>");

        TransactionFileBean penFileBean = null;
        // Picks the first attachment whose type is pgc, ignoring case. Its name and send time feed
        // the pgc element and the returned file name.
        for (TransactionFileBean transactionFileBean : attachmentFiles) {
            if (transactionFileBean.getFileType().equalsIgnoreCase("pgc")) {
                penFileBean = transactionFileBean;
                break;
            }
        }

        // Nothing has left this method yet, so returning null just drops the partly built string.
        if (penFileBean == null) { //sanity check
            BaseLogger.INSTANCE.logError(TAG, "initialiseTransactionXmlString - penFileBean == null");
            return null;
        }

        // Empty when there are no jpg/jpg2 attachments and no parked fields, which selects the
        // single-formtran branch.
        List<SeparatedForm> separatedForms = seperatedForms(attachmentFiles, parkedFieldBeanList);

        if (separatedForms.size() == 0) { //normal case. there is 1 formtran.
            // The lone form gets id 1 and an empty files element. No ver block is written here
            // because there are no parked fields.
            xmlStringBuilder.append("\n    <formtran id=\"1\">");

            //Append the notary information
            if (penTransactionBean.isNotaryClient() || penTransactionBean.getNotaryPin() != null) {
                // notarystrokes is "false" for a notary client and "true" otherwise. The element
                // is written only when the client is a notary or a notary PIN is set.
                xmlStringBuilder.append(String.format("\n      <notary notarystrokes=\"%1$s\" ",
                        (penTransactionBean.isNotaryClient() ? "false" : "true")));

                if(penTransactionBean.getNotaryPin() != null) {
                    // The extra attributes need a PIN. The file name sits inside a double-quoted
                    // attribute, so all five XML special characters are escaped. Ampersand goes
                    // first so the entities added afterwards are not escaped again.
                    xmlStringBuilder.append(String.format("completed=\"%1$s\" totalnotarized=\"%2$d\" pagesafter=\"%3$d\" filename=\"%4$s\" ",
                            (penTransactionBean.isNotaryPackComplete()? "true":"false"),
                            penTransactionBean.getNotaryPages(),
                            penTransactionBean.getNotaryPagesAfter(),
                            penTransactionBean.getNotaryFileName()
                            .replace("&", "&amp;")
                            .replace("\"", "&quot;")
                            .replace("'", "&apos;")
                            .replace("<", "&lt;")
                            .replace(">", "&gt;")));
                }
                // The element self-closes whether or not the PIN attributes were added.
                xmlStringBuilder.append("/>");
            }

            xmlStringBuilder.append("\n      <files/>\n" +
                    "    </formtran>");
        } else {
            for (int i = 0; i < separatedForms.size(); i++) {
                // The id is the bucket's position plus one, not its form number. For example,
                // buckets for forms 3 then 1 become formtran ids 1 and 2, in that order.
                xmlStringBuilder.append("\n    <formtran id=\"").append(i + 1).append("\">");

                if (penTransactionBean.isNotaryClient() || penTransactionBean.getNotaryPin() != null) {
                    xmlStringBuilder.append(String.format("\n      <notary notarystrokes=\"%1$s\" ",
                            (penTransactionBean.isNotaryClient() ? "false" : "true")));

                    if (penTransactionBean.getNotaryPin() != null) {
                        xmlStringBuilder.append(String.format("completed=\"%1$s\" totalnotarized=\"%2$d\" pagesafter=\"%3$d\" filename=\"%4$s\" ",
                                (penTransactionBean.isNotaryPackComplete() ? "true" : "false"),
                                penTransactionBean.getNotaryPages(),
                                penTransactionBean.getNotaryPagesAfter(),
                                penTransactionBean.getNotaryFileName()
                                .replace("&", "&amp;")
                                .replace("\"", "&quot;")
                                .replace("'", "&apos;")
                                .replace("<", "&lt;")
                                .replace(">", "&gt;")));
                    }
                    xmlStringBuilder.append("/>");
                }

                SeparatedForm separatedForm = separatedForms.get(i);
                List<TransactionFileBean> attachmentFilesList = separatedForm.getAttachmentBeans();
                // A bucket holding only parked fields gets no files element at all.
                if(attachmentFilesList.size() != 0) {
                    xmlStringBuilder.append("\n      <files>");
                    for (TransactionFileBean attachmentFile : attachmentFilesList) {
                        // Each grouped attachment is labelled type img, whether it was jpg or
                        // jpg2, and carries its own send time.
                        xmlStringBuilder.append("\n        <att filename=\"").append(attachmentFile.getFileName()).append("\" type=\"img\" sendtime=\"").append(formatTimeLong(attachmentFile.getSendTime().getTime())).append("\" />");
                    }
                    xmlStringBuilder.append("\n      </files>");
                }

                Vector<ParkedFieldBean> parkedFieldBeans = separatedForm.getParkedFieldBeanList();
                if(parkedFieldBeans.size() != 0) {
                    xmlStringBuilder.append("\n      <ver>");
                    for (ParkedFieldBean parkedFieldBean : parkedFieldBeans) {
                        // Field values are element text, so only &, < and > are escaped, ampersand
                        // first to avoid double escaping.
                        xmlStringBuilder.append("\n        <field name=\"").append(parkedFieldBean.getFieldName()).append("\">")
                                .append(parkedFieldBean.getFieldValue()
                                        .replace("&", "&amp;")
                                        .replace("<", "&lt;")
                                        .replace(">", "&gt;"))
                                .append("</field>");
                    }
                    xmlStringBuilder.append("\n      </ver>");
                }

                xmlStringBuilder.append("\n" +
                        "    </formtran>");
            }
        }


        // The received time comes from the transaction, while the send time comes from the pgc
        // file record.
        xmlStringBuilder.append("\n    <pgc filename=\"").append(penFileBean.getFileName()).append("\" recvtime=\"")
                .append(formatTimeLong(penTransactionBean.getReceivedTime().getTime())).append("\" sendtime=\"")
                .append(formatTimeLong(penFileBean.getSendTime().getTime())).append("\" />");

        // A non-null GPS time marks a real fix. Without one, a location of zeros stamped with the
        // current time is written, so gpsloc appears either way.
        if(penTransactionBean.getGpsTime() != null) {
            xmlStringBuilder.append("\n    <gpsloc acc=\"gps\" long=\"").append(penTransactionBean.getGpsLong())
                    .append("\" lat=\"").append(penTransactionBean.getGpsLat()).append("\" ")
                    .append("alt=\"").append(penTransactionBean.getGpsAlt()).append("\" time=\"")
                    .append(formatTimeStamp(penTransactionBean.getGpsTime())).append("\" />");
        } else {
            xmlStringBuilder.append("\n    <gpsloc acc=\"gps\" long=\"0.0\" ")
                    .append("lat=\"0.0").append("\" ")
                    .append("alt=\"0.0").append("\" time=\"")
                    .append(formatTimeStamp(new Timestamp(System.currentTimeMillis())))
                    .append("\" />");
        }
        xmlStringBuilder.append("\n  </form>")
                .append("\n</dtran>");
        // Swaps the known pen extensions for .xml; for example, pen_7.pgc becomes pen_7.xml. Every
        // occurrence is replaced, not only a trailing one, and a name with none of them comes back
        // unchanged.
        String penname = penFileBean.getFileName().replace(".pgc",".xml").replace(".pgs",".xml")
                .replace(".stf2",".xml").replace(".neo",".xml");
        return new String[] {penname, xmlStringBuilder.toString()};
    }



    private static String formatTimeLong(long time) {
        return simpleDateFormat.format(time);
    }

    private static String formatTimeStamp(Timestamp timestamp) {
        return simpleDateFormat.format(timestamp);
    }

    /**
     * Creates buckets in order of first appearance, attachments before fields. Attachment types
     * other than jpg and jpg2, including pgc, are ignored. Each lookup is a linear scan over the
     * buckets built so far.
     */
    public static List<SeparatedForm> seperatedForms(Vector<TransactionFileBean> attachmentFiles,
                                                     Vector<ParkedFieldBean> parkedFieldBeans) {
        List<SeparatedForm> separatedForms = new ArrayList<>();

        for (TransactionFileBean attachedFile : attachmentFiles) {
            if (attachedFile.getFileType().equalsIgnoreCase("jpg")
                    || attachedFile.getFileType().equalsIgnoreCase("jpg2")) {
                String fileName = attachedFile.getFileName();
                String[] nameFragments = fileName.split("_");
                String lastWord = nameFragments[nameFragments.length - 1];
                // The form number is the text between the last underscore and the first dot after
                // it; for example, scan_a_12.jpg gives 12. If that fragment has no dot or is not
                // numeric, substring or parseInt throws.
                int formIndex = Integer.parseInt(lastWord.substring(0, lastWord.indexOf(".")));
                SeparatedForm separatedForm = null;
                for (SeparatedForm pendingSeparatedForm : separatedForms) {
                    if (formIndex == pendingSeparatedForm.getFormIndex()) {
                        separatedForm = pendingSeparatedForm;
                        break;
                    }
                }
                if (separatedForm == null) {
                    separatedForm = new SeparatedForm(formIndex);
                    separatedForms.add(separatedForm);
                }
                separatedForm.addAttachmentBean(attachedFile);
            }
        }

        // With a null field list, buckets come from attachments alone.
        if (parkedFieldBeans != null) {
            for (ParkedFieldBean parkedFieldBean : parkedFieldBeans) {
                // Fields use their stored form number, so a field can create a bucket that has no
                // attachments.
                int formIndex = parkedFieldBean.getFormNumber();
                SeparatedForm separatedForm = null;
                for (SeparatedForm pendingSeparatedForm : separatedForms) {
                    if (formIndex == pendingSeparatedForm.getFormIndex()) {
                        separatedForm = pendingSeparatedForm;
                        break;
                    }
                }
                if (separatedForm == null) {
                    separatedForm = new SeparatedForm(formIndex);
                    separatedForms.add(separatedForm);
                }
                separatedForm.addParkedFieldBean(parkedFieldBean);
            }
        }

        return separatedForms;
    }
}
