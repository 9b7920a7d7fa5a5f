/*
 * Runs the photo send off the main thread: it checks the selected photo count against the view
 * model's minimum, saves the selection through SelectedPhotosSaver, and posts a result string back
 * to the view model.
 */
package com.lordevo.router.ui.fragments.attach.async

import android.os.AsyncTask

import com.lordevo.R
import com.lordevo.router.ui.fragments.attach.AttachViewModel
import com.lordevo.router.ui.fragments.attach.image.SelectedPhotosSaver

class SendPhotos(private val viewModel: AttachViewModel) : AsyncTask<Void?, Void?, String>() {

    override fun doInBackground(vararg params: Void?): String {
        val selections: List<String> = viewModel.mobileImagesWorker.getSelectedAttachPhotos()
        var result: String
        val selectedPhotosSaver: SelectedPhotosSaver =
            SelectedPhotosSaver(
                viewModel.app,
                viewModel.penTransactionBean,
                viewModel.pgcFileName,
                viewModel.isReSendingForm,
            )

        if (viewModel.isAllowedToSave(selections.size)) {
            // "0" marks success; any other value is a message for the user.
            result = if (selectedPhotosSaver.processFiles(selections)) {
                "0"
            } else {
                viewModel.app.getString(R.string.attach_fragment_error_save_transaction)
            }
        } else {
            result = viewModel.app.getString(R.string.toastAttachMandatory)
        }
        return result
    }

    override fun onPostExecute(result: String) {
        super.onPostExecute(result)
        // Runs on the main thread, so the LiveData value can be set directly.
        viewModel.sendPhotoResult.value = result
    }
}
