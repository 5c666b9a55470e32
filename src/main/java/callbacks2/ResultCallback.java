/*
 * Supplies result data on request and receives notice of completion.
 */
package callbacks2;

import model.ResultData;

public interface ResultCallback {
    ResultData getResult();
    void onFinished();
}
