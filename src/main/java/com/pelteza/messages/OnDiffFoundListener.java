/*
 * Callback receiving the list of row changes computed by computeDiffs.
 */
package com.pelteza.messages;

import java.util.List;

public interface OnDiffFoundListener
{
    void onDiffFound(List<RequestsAdapterDataDiff> list);
}
