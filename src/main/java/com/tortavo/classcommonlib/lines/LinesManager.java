package com.tortavo.classcommonlib.lines;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.utils.storage.XYPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of lines and which one is selected. For media lines the selection is stored with
 * XYPreference.setSelectMediaLine (by the line view) and restored by setCacheSelected.
 */
public class LinesManager {

    public List<Line> lineList = new ArrayList<>();

    /** Keeps the server's order; the first line is selected until setCacheSelected. */
    public void setLineListNoShuffle(List<Line> lines) {
        lineList = lines;
        select(lines.isEmpty() ? null : lines.get(0).getId());
    }

    /** Selects the line stored by the last switch, when it is still in the list. */
    public void setCacheSelected() {
        String id = XYPreference.getSelectMediaLine();
        for (Line line : lineList) {
            if (line.getId() != null && line.getId().equals(id)) {
                select(id);
            }
        }
    }

    private void select(String id) {
        for (Line line : lineList) {
            line.setSelected(line.getId() != null && line.getId().equals(id));
        }
    }

    /** The selected line (the first when none is marked), null for an empty list. */
    public Line getSerLine() {
        for (Line line : lineList) {
            if (line.isSelected()) {
                return line;
            }
        }
        return lineList.isEmpty() ? null : lineList.get(0);
    }

    /** The pull URL of a stream on the selected line: address/streamName.flv. */
    public String getPullStreamBySreamName(String streamName) {
        Line line = getSerLine();
        return line == null ? null : line.getAddress() + "/" + streamName + ".flv";
    }

    /** The lines as [{"id","title","address","selected"}]; only the selected one when onlySelected. */
    public String getLinesJsonStr(boolean onlySelected) {
        JSONArray array = new JSONArray();
        for (Line line : lineList) {
            if (onlySelected && line != getSerLine()) {
                continue;
            }
            JSONObject o = new JSONObject();
            o.put("id", line.getId());
            o.put("title", line.getTitle());
            o.put("address", line.getAddress());
            o.put("selected", line == getSerLine());
            array.add(o);
        }
        return array.toJSONString();
    }

    /** Lines from a line list answer {"code":0,"data":[{"id","title","address"}]}. */
    public static List<Line> parse(String json) {
        List<Line> lines = new ArrayList<>();
        JSONArray data = JSONObject.parseObject(json).getJSONArray("data");
        for (int i = 0; data != null && i < data.size(); i++) {
            JSONObject o = data.getJSONObject(i);
            lines.add(new Line(o.getString("id"), o.getString("title"), o.getString("address")));
        }
        return lines;
    }
}
