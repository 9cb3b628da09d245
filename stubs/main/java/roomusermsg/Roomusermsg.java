/*
 * Stand-in for the room protocol's generated message classes (roomusermsg.Roomusermsg, protobuf outer
 * class): only the nested types and getters the app uses. The room client builds the question result
 * items from the JSON it receives; the other types are only named by listener methods the screen leaves
 * empty.
 */
package roomusermsg;

import com.alibaba.fastjson.JSONObject;

public final class Roomusermsg {

    public static final class QuestionResultSync {
        public static final class ResultItem {
            private final JSONObject json;

            public ResultItem(JSONObject json) {
                this.json = json;
            }

            public long getIsResult() {
                return json.getLongValue("isResult");
            }

            public long getQuestionCount() {
                return json.getLongValue("questionCount");
            }

            public long getQuestionIndex() {
                return json.getLongValue("questionIndex");
            }

            public String getSelectPercent() {
                return json.getString("selectPercent");
            }
        }
    }

    public static final class UpProductListBC {
        public static final class ProductItem {
        }
    }

    public static final class ProductListRs {
        public static final class ProductItem {
        }
    }

    public static final class LotteryMessageNotify {
        public static final class LotteryUsers {
        }
    }
}
