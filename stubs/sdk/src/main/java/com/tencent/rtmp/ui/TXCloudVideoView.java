// Stand-in for the Tencent LiteAV render view (com.tencent.rtmp.ui): a FrameLayout holding the TextureView the real
// one renders into; nothing is drawn into it, so it is not opaque.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) { this(context, null); }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextureView texture = new TextureView(context);
        texture.setOpaque(false);
        addView(texture);
    }
}
