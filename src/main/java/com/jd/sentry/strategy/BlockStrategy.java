/*
 * Strategy for the block module: besides the on/off switch, it rebuilds its BlockContext from the
 * param of each strategy reply.
 */
package com.jd.sentry.strategy;

import com.jd.sentry.Configuration;
import com.jd.sentry.performance.block.BlockContext;

import org.json.JSONObject;

public class BlockStrategy extends BlockDetectStrategy {

    /**
     * Holds default settings until the first reply arrives.
     */
    private BlockContext blockContext = new BlockContext();

    public BlockStrategy() {
        super(Configuration.MODULE_BLOCK, Configuration.ITEM_BLOCK);
    }

    public BlockContext getBlockContext() {
        return blockContext;
    }

    @Override
    protected void applyParam(JSONObject param) {
        blockContext = BlockContext.from(param);
    }
}
