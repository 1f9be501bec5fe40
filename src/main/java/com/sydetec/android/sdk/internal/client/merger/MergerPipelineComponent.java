package com.sydetec.android.sdk.internal.client.merger;

import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.internal.client.base.PipelineComponent;
import com.sydetec.android.sdk.internal.client.mapper.MapperResult;

import java.util.List;

/**
 * This class is the merger pipeline component/worker. It takes as input a list of MapperResult-s and it just passes them to the MergerTask which
 * is the DB merging engine.
 */
public class MergerPipelineComponent extends PipelineComponent<List<MapperResult>, List<Object>> {

    /**
     * A new MergerTask is built for each input because an AsyncTask instance can be executed only
     * once. The merged objects reach resultListener on the main thread.
     */
    @Override
    public void processInput(List<MapperResult> input, final ClientCallback<List<Object>> resultListener) {
        (new MergerTask(resultListener)).execute(input);
    }

}
