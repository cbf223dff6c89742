/*
 * Asks the system picker for one image; the result comes back to the activity's onActivityResult
 * tagged with REQUEST_CODE, which tells it apart from other results.
 */
package uts.sdk.modules.xwqMlkitScanCode

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.view.View

/**
 * 相册按钮：打开系统图片选择器，选中的图片由 onActivityResult 识别
 */
class PhotoAlbumListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View) {
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    companion object {
        const val REQUEST_CODE = 1001
    }
}
