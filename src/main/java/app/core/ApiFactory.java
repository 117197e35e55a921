package app.core;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import ka.a0_2;
import ka.h_2;
import ka.r;
import ka.v_2;

import app.playback.i_2;
import app.playback.s_2;
import app.playback.w;

public final class ApiFactory {
    public static a0_2 createRetrofit() {
        final v_2 platform = v_2.c;
        List converterFactories = new ArrayList<>();
        List callAdapterFactories = new ArrayList<>();
        final s_2.a_2 baseUrlBuilder = new s_2.a_2();
        baseUrlBuilder.d(null, "https://www.app-backend.example/");
        s_2 baseUrl = baseUrlBuilder.a();
        // An empty last entry of f is the condition the message names: the address must end in
        // "/".
        if (!"".equals(baseUrl.f.get(baseUrl.f.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
        }
        converterFactories.add(new ma.b_2());
        final Gson gson = new Gson();
        converterFactories.add(new la.a_2(gson));
        final w.a_2 clientBuilder = new w.a_2();
        List<i_2> connectionSpecs = Arrays.asList(i_2.g, i_2.e, i_2.h, i_2.f);
        g6.e_2.s(connectionSpecs, "connectionSpecs");
        g6.e_2.o(connectionSpecs, clientBuilder.o);
        clientBuilder.o = w9.i_2.m(connectionSpecs);
        g6.e_2.s(TimeUnit.SECONDS, "unit");
        clientBuilder.t = w9.i_2.b();
        clientBuilder.s = w9.i_2.b();
        final w client = new w(clientBuilder);
        final Executor executor = platform.a();
        List adapterFactories = new ArrayList<>(callAdapterFactories);
        final h_2 callAdapterFactory = new h_2(executor);
        // When platform.a is true, two adapter factories are appended in this order after the
        // caller-supplied ones (none here).
        adapterFactories.addAll(
                platform.a ?
                        Arrays.asList(new ka.c_2.a_2[]{ka.e_2.a, callAdapterFactory}) :
                        Collections.singletonList(callAdapterFactory));
        // Capacity matches what is added: one leading entry, the converters, and one more when
        // platform.a is true. With the two converters here, that is 3 or 4.
        List factories = new ArrayList<>(
                1 + converterFactories.size() + (platform.a ? 1 : 0));
        // Order is kept: this entry precedes the converters added above, and the platform entry
        // follows them.
        factories.add(new ka.a_2());
        factories.addAll(converterFactories);
        factories.addAll(platform.a ?
                Collections.singletonList(r.a) :
                Collections.emptyList());
        return new a0_2(client,
                baseUrl,
                Collections.unmodifiableList(factories),
                Collections.unmodifiableList(adapterFactories));
    }
}
