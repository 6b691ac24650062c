/*
 * Creates KeyboardLineView instances in a parent ViewGroup, gives each a rising identify, and
 * keeps them in a list with a count per direction. It also tracks which line's panel was last
 * shown so an edit action can close it. Every change to the list posts the list object itself as a
 * sticky EventBus event, so subscribers read the current lines. The manager is the OnLineListener
 * of each line it creates, so taps and removals call back here.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview;

import android.content.Context;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.LineConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理编辑虚拟键盘线条
 */
public class LineManager implements KeyboardLineView.OnLineListener {
    private int width, height;
    private Context context;
    private ViewGroup parentView;//添加线条的父View
    private List<KeyboardLineView> lines;//用来存储新建的线条
    /**
     * Starts at −1 so the first pre-increment gives the first line identify 0.
     */
    private int identifyCounter = -1;//线条的唯一标识标志位
    /**
     * −100 means no line is recorded.
     */
    private int lastAuxiIdentify = -100;//当前辅助线
    private int hLineCount = 0;//横线数目
    private int vLineCount = 0;//竖线数目

    public LineManager(Context context, int width, int height, ViewGroup parentView) {
        this.context = context;
        this.height = height;
        this.width = width;
        this.parentView = parentView;
        lines = new ArrayList<>();
    }

    /**
     * 从本地设置中直接添加一条线
     */
    public void addLine(LineConfig lineConfig) {
        // Records the identify of the previously created line before the counter advances to the
        // new one.
        lastAuxiIdentify = identifyCounter;
        KeyboardLineView lineView = new KeyboardLineView(context, width, height, lineConfig, parentView, this);
        lineView.setIdentify(++identifyCounter);
        parentView.addView(lineView);
        lines.add(lineView);
        if (lineConfig.getLineDirection() == 1) {
            ++vLineCount;
        } else if (lineConfig.getLineDirection() == 0) {
            ++hLineCount;
        }
        EventBus.getDefault().postSticky(lines);
    }

    /**
     * 添加一条线
     *
     * @param direction 0:横线；1:竖线
     */
    public void addLine(int direction) {
        // New horizontal lines span the full width, 300 px above the bottom; new vertical lines
        // span the full height at x 100. Any other direction adds nothing and posts nothing.
        KeyboardLineView lineView = null;
        lastAuxiIdentify = identifyCounter;
        if (direction == 0) {
            lineView = new KeyboardLineView(context,
                    width,
                    height,
                    0,
                    height - 300,
                    0,
                    width, parentView, this);
            lineView.setIdentify(++identifyCounter);
            parentView.addView(lineView);
            ++hLineCount;
        } else if (direction == 1) {
            lineView = new KeyboardLineView(context,
                    width,
                    height,
                    100,
                    0,
                    1,
                    height, parentView, this);
            lineView.setIdentify(++identifyCounter);
            parentView.addView(lineView);
            ++vLineCount;
        }
        if (lineView != null) {
            lines.add(lineView);
            EventBus.getDefault().postSticky(lines);
        }
    }

    /**
     * 当点击编辑按钮时，关闭上一次显示出来的辅助编辑View
     */
    public void closeLastAuxi() {
        // Closes the recorded line's panel, if that line is still listed, and clears the record.
        if (lastAuxiIdentify == -100 || lines == null || lines.size() <= 0) {
            return;
        }
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i) != null && lastAuxiIdentify == lines.get(i).getIdentify()) {
                lines.get(i).closeAuxi();
                lastAuxiIdentify = -100;
            }
        }
    }

    public int gethLineNum() {
        return hLineCount;
    }

    public int getvLineNum() {
        return vLineCount;
    }

    /**
     * 删除所有线
     */
    public void removeAllLine() {
        // Empties the list and resets both counts, then reposts the empty list. identifyCounter is
        // not reset, so later identifies do not repeat.
        if (lines == null || lines.size() < 0) {
            return;
        }
        lines.clear();
        EventBus.getDefault().postSticky(lines);
        hLineCount = 0;
        vLineCount = 0;
    }

    @Override
    public void removeLine(int identify) {
        if (lines == null || lines.size() <= 0) {
            return;
        }
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i) == null || identify != lines.get(i).getIdentify()) {
                continue;
            }
            if (lines.get(i).getLineConfig().getLineDirection() == 0) {
                --hLineCount;
            } else if (lines.get(i).getLineConfig().getLineDirection() == 1) {
                --vLineCount;
            }
            lines.remove(i);
            EventBus.getDefault().postSticky(lines);
            break;
        }
    }

    @Override
    public void lineClicked(int identify) {
        if (lines == null || lines.size() <= 0) {
            return;
        }
        lastAuxiIdentify = identify;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i) == null || lines.get(i).getIdentify() == identify) {
                continue;
            }
            if (lines.get(i).isShowAuxi()) {
                lines.get(i).closeAuxi();
            }
        }
    }
}
