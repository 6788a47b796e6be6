/*
 * Shows a list of video clips, each with its thumbnail and, except for the last clip, a picture of
 * its transition mode and a selected mark. Rows are bound straight from the VideoClip list, and
 * each thumbnail's image and matrix are copied from the clip's own ImageView. Tapping a transition
 * picture stores the selection in selectedPosition, redraws every row and posts the position and
 * transition index to the Handler.
 */
package com.norremex.android.editing.view.adapter;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norremex.android.R;
import com.norremex.android.editing.clip.VideoClip;

import java.util.List;

/**
 * Adapter for  TransitionAdapter RecyclerView
 */
public class TransitionAdapter extends RecyclerView.Adapter {
    private static final String TAG = "TransitionRecyclerViewAdapter";

    private Context context = null;

    /**
     * 전환모드 목록
     */
    private List<VideoClip> items = null;

    /**
     * 전환모드 선택이 되면 상위 계층에 통지하기 위한 Handler
     */
    private Handler handler = null;

    /**
     * 선택된 아이템의 위치
     */
    private int selectedPosition = -1;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // There is only one view type, so every holder is a TransitionViewHolder and the cast
        // holds.
        this.bindViewHolder((TransitionViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.makeViewHolder(parent, viewType);
    }

    /**
     * 생성자.
     *
     * @param context 전환모드 이름등을 표시할 Context, 즉 Activity
     * @param items   표시할 전환모드 리스트
     */
    public TransitionAdapter(Context context, List<VideoClip> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Handler 설정
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 선택된 위치 설정함
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * 전환모드 ViewHolder 생성
     */
    public TransitionViewHolder makeViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transition_listview_layout, parent, false);

        return new TransitionViewHolder(view);
    }

    /**
     * ViewHolder에 그려넣기
     */
    public void bindViewHolder(TransitionViewHolder viewHolder, int position) {
        VideoClip videoClip = items.get(position);
        // MATRIX scale type makes the ImageView draw with exactly the matrix set below.
        viewHolder.thumbnail.setScaleType(ImageView.ScaleType.MATRIX);
        viewHolder.thumbnail.setImageDrawable(videoClip.getThumbnailView().getDrawable());

        //썸네일 Matrix의 이동값을 0으로 초기화한다.
        Matrix currThumbnailViewMatrix = new Matrix(videoClip.getThumbnailView().getImageMatrix());
        // The copy keeps the clip view's scale but drops its offset: a matrix that scales by 2 and
        // translates by (-40, -25) becomes scale 2 at (0, 0), pinning the image to the top left
        // while the clip's own ImageView matrix is left unchanged.
        float[] m = new float[9];
        currThumbnailViewMatrix.getValues(m);
        m[Matrix.MTRANS_X] = 0;
        m[Matrix.MTRANS_Y] = 0;

        currThumbnailViewMatrix.setValues(m);
        viewHolder.thumbnail.setImageMatrix(currThumbnailViewMatrix);

        // 마지막 item은 전환모드 영역을 숨긴다
        if (items.size() - 1 == position) {
            viewHolder.container.setVisibility(View.GONE);
        } else {
            viewHolder.container.setVisibility(View.VISIBLE);

            // Indexes 0 to 4 pick the picture; any other value sets no background, so a recycled
            // row keeps whatever picture it had before.
            if (videoClip.getThumbIndex() == 0) {
                viewHolder.transitionThumb.setBackgroundResource(R.drawable.img_none);
            } else if (videoClip.getThumbIndex() == 1) {
                viewHolder.transitionThumb.setBackgroundResource(R.drawable.img_dissolve);
            } else if (videoClip.getThumbIndex() == 2) {
                viewHolder.transitionThumb.setBackgroundResource(R.drawable.img_slide);
            } else if (videoClip.getThumbIndex() == 3) {
                viewHolder.transitionThumb.setBackgroundResource(R.drawable.img_fade_b);
            } else if (videoClip.getThumbIndex() == 4) {
                viewHolder.transitionThumb.setBackgroundResource(R.drawable.img_fade_w);
            }

            if (selectedPosition == position) {
                viewHolder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectedIcon.setVisibility(View.GONE);
            }
        }

        //RecyclerView의 전환모드 선택 처리
        viewHolder.transitionThumb.setTag(-1, Integer.valueOf(position));
        // The listener is attached on every row, the last one included, and reads the tagged
        // position when tapped.
        viewHolder.transitionThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag(-1);
                VideoClip videoClip = items.get(position);

                // The adapter moves the selection itself and redraws all rows before notifying the
                // Handler.
                selectedPosition = position;
                notifyDataSetChanged();

                if (handler != null) {
                    // Message 6 carries the clip position in arg1 and the clip's transition index
                    // in arg2.
                    Message msg = handler.obtainMessage(6, position, videoClip.getThumbIndex());
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 총 아이템 수를 반환
     */
    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever bound from it.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type, so one holder layout serves them all.
        return Integer.MAX_VALUE;
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView reads this id only when stable ids are enabled; the clip id identifies the
        // row.
        return items.get(position).getClipId();
    }

    /**
     * ViewHolder 정의
     */
    static class TransitionViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;  //썸네일, 전환모드 이미지, 선택 이미지
        private ImageView thumbnail;       //썸네일 이미지
        private ImageView selectedIcon;    //전환모드 선택 아이콘
        private ImageView transitionThumb; //전환모드 이미지

        private ImageView iconView;

        /**
         * Looks up the row's child views once per holder so binding does no view searches.
         */
        public TransitionViewHolder(View view) {
            super(view);

            container = (RelativeLayout) view.findViewById(R.id.transition_container);
            thumbnail = (ImageView) view.findViewById(R.id.clip_img_thumb);
            iconView = (ImageView) view.findViewById(R.id.clip_img_icon);
            selectedIcon = (ImageView) view.findViewById(R.id.transition_img_selected);
            transitionThumb = (ImageView) view.findViewById(R.id.transition_img_thumb);
        }
    }
}
