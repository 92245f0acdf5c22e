// Stand-in for MineColonies' colony request manager.
package com.minecolonies.api.colony.requestsystem.request;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.requestsystem.token.IToken;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class IRequestManager {
    public final Map<IToken<?>, IRequest<?>> requests = new LinkedHashMap<>();

    public <R> IToken<?> createRequest(final ICitizenData requester, final R requestable) {
        final IToken<?> token = new IToken<>(UUID.randomUUID());
        requests.put(token, new IRequest<>(token, requester, requestable));
        return token;
    }

    public void updateRequestState(final IToken<?> token, final RequestState state) {
        final IRequest<?> request = requests.get(token);
        if (request != null) {
            request.state = state;
        }
    }
}
