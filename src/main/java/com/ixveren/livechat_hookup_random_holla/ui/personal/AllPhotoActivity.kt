/*
 * Shows a two-column grid of photos that the user can replace, add or remove, starting from the
 * "paths" list in the launching intent. Tapping a tile or the add button opens an EasyPhotos album
 * with request code 107 or 108. The first chosen photo's file goes to the view model's
 * uploadAvatar with a position, and a loading dialog is shown. The uploadAvatarData observer then
 * replaces or appends an entry, refreshes the grid and dismisses the dialog. Navigating back
 * returns the current list as "pathList" with RESULT_OK.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ImageResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.ui.personal.adapter.AllImageAdapter
import com.ixveren.livechat_hookup_random_holla.ui.personal.vm.EditPersonViewModel
import com.ixveren.livechat_hookup_random_holla.utils.GlideEngine
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.widget.TitleToolbar
import java.io.File

class AllPhotoActivity: ArchActivity<EditPersonViewModel>() {

    private lateinit var allImageAdapter: AllImageAdapter
    /**
     * Holds a one-based index into pathList, because 0 is the marker for appending rather than
     * replacing.
     */
    private var selectPosition = 0
    /**
     * The adapter, the upload observer and the result intent all use this same list, so each
     * change here shows in the grid after notifyDataSetChanged.
     */
    private var pathList = ArrayList<ImageResponse>()

    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.more)
        intent.extras?.apply {
            getParcelableArrayList<ImageResponse>("paths")?.let {
                // A missing or empty extra leaves pathList as an empty list.
                if (it.isNotEmpty()) {
                    pathList.clear()
                    pathList.addAll(it)
                }
            }
        }
        // The adapter is given the same ArrayList instance, so the in-place edits below only need
        // a notify call.
        allImageAdapter = AllImageAdapter(pathList)
        findViewById<RecyclerView>(R.id.more_photo).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.more_photo).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.more_photo).adapter = allImageAdapter
        allImageAdapter.setOnItemClickListener { _, _, position ->
            selectPosition = position + 1
            selectPicture(107)
        }

        viewModel.uploadAvatarData.observe(this, {
            if (it.errorCode == HttpCode.SUCCESS.code) {
                it.data?.url?.let { url ->
                    if (url.isNotBlank()) {
                        // A non-zero position replaces an entry; position 1 overwrites
                        // pathList[0].
                        if (it.position != 0) {
                            val image = ImageResponse().apply {
                                picture = it.data?.url
                            }
                            pathList[it.position - 1] = image
                        } else {
                            val image = ImageResponse().apply {
                                picture = it.data?.url
                                // The position is the one-based slot the image will occupy:
                                // appending to a three-item list gives 4.
                                position = pathList.size + 1
                            }
                            pathList.add(image)
                        }
                        allImageAdapter.notifyDataSetChanged()
                    }
                }
                LogUtil.i("///url:${Gson().toJson(pathList)}")
            } else {
                toastShort(this, it.message)
            }
            // This runs after both success and failure, matching the showLoadingDialog that
            // follows each uploadAvatar call.
            dismissLoadingDialog()
        })

        findViewById<TextView>(R.id.add_phone_btn).setOnClickListener {
            // The cap of 10 applies only to adding; replacing through a tile does not check it.
            if (pathList.size >= 10) {
                toastShort(this, getString(R.string.more_picture_tip))
                return@setOnClickListener
            }
            selectPicture(108)
        }

        allImageAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_close) {
                // The removal only changes the local list; the view model is not called.
                pathList.removeAt(position)
                allImageAdapter.notifyDataSetChanged()
            }
        }

        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setNavigationOnClickListener{
            val intent = Intent()
            // The list goes back under "pathList", a different key from the "paths" key read on
            // entry.
            intent.putParcelableArrayListExtra("pathList", pathList)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * The request code is what onActivityResult uses to choose between replacing and appending.
     */
    private fun selectPicture(code: Int) {
        val authority = "com.ixveren.livechat_hookup_random_holla.fileprovider"
        EasyPhotos.createAlbum(this, true, false, GlideEngine.getInstance())
            .setFileProviderAuthority(authority)
            .start(code)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker does nothing, and no loading dialog is shown in that case.
        if (RESULT_OK == resultCode) {
            if (requestCode == 107) {
                //选中的结果集回调
                val resultPhotos: ArrayList<Photo> = data!!.getParcelableArrayListExtra("keyOfEasyPhotosResult")!!
                if (resultPhotos.isNotEmpty()) {
                    resultPhotos[0].path.let {
                        viewModel.uploadAvatar(File(it), selectPosition)
                        showLoadingDialog()
                    }
                }
            } else if (requestCode == 108) {
                //选中的结果集回调
                val resultPhotos: ArrayList<Photo> = data!!.getParcelableArrayListExtra("keyOfEasyPhotosResult")!!
                if (resultPhotos.isNotEmpty()) {
                    resultPhotos[0].path.let {
                        // Passing position 0 tells the observer to append the uploaded image.
                        viewModel.uploadAvatar(File(it), 0)
                        showLoadingDialog()
                    }
                }
            }
        }
    }

    override fun setContentLayout(): Int {
        return R.layout.activity_more_photo
    }
}
