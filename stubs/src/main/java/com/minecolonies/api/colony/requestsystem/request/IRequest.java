// Stand-in for MineColonies' IRequest: who asked, for what, and its state.
package com.minecolonies.api.colony.requestsystem.request;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.requestsystem.token.IToken;

/**
 * A final class in this stub, whereas MineColonies' IRequest is an interface.
 */
public final class IRequest<R> {
    private final IToken<?> id;
    private final ICitizenData requester;
    private final R request;
    RequestState state = RequestState.CREATED;

    public IRequest(final IToken<?> id, final ICitizenData requester, final R request) {
        this.id = id;
        this.requester = requester;
        this.request = request;
    }

    public IToken<?> getId() {
        return id;
    }

    public ICitizenData getRequester() {
        return requester;
    }

    public R getRequest() {
        return request;
    }

    public RequestState getState() {
        return state;
    }
}
