/*
 * Callbacks for taps on a photo, audio or video item, each receiving the tapped PictureInfo.
 */
package com.dorlevel.futc.homework.adapter.interclass;

import com.dorlevel.futc.homework.model.mytest.PictureInfo;

public interface IMediaClick {
    public void onPhotoClick(PictureInfo bean);

    public void onAudioClick(PictureInfo bean);

    public void onVideoClick(PictureInfo bean);
}
