/*
 * Part of the backend replacement (see Backend): the car makes and models the add-trip car page
 * offers (notes/jobs-and-apis.md §B1 rows 13, 14), from the data file stubs/cars.json.
 */
package backend;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The makes in the file's order, each with its models. Both lists are for a signed-in user (the
 * app sends its auth_token).
 */
final class Cars {

    /** Make name to model names, as cars.json (on the class path) lists them. */
    private final Map<String, List<String>> models;

    Cars(Server server) throws IOException {
        InputStream in = Cars.class.getResourceAsStream("/cars.json");
        if (in == null) {
            throw new IllegalStateException("cars.json is not on the class path");
        }
        try {
            models = Json.GSON.fromJson(new InputStreamReader(in, Call.UTF_8),
                    new TypeToken<LinkedHashMap<String, List<String>>>() {
                    }.getType());
        } finally {
            in.close();
        }
        server.route("GET", "/car_make.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                makes(call);
            }
        });
        server.route("GET", "/car_model.json", new Server.Handler() {
            public void handle(Call call) throws IOException {
                models(call);
            }
        });
    }

    /** GET /car_make.json: {"translation":[{"introduction":make}, ...]}. */
    private void makes(Call call) throws IOException {
        if (call.signedIn() == null) {
            return;
        }
        List<Object> makes = new ArrayList<>();
        for (String make : models.keySet()) {
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put("introduction", make);
            makes.add(fields);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("translation", makes);
        call.json(200, body);
    }

    /**
     * GET /car_model.json?car_model=make: {"content":[{"content_key":model}, ...]}, the models of
     * that make (the name as the makes list gives it); none for a make it does not know.
     */
    private void models(Call call) throws IOException {
        if (call.signedIn() == null) {
            return;
        }
        List<Object> content = new ArrayList<>();
        String make = call.text("car_model");
        if (make != null && models.containsKey(make)) {
            for (String model : models.get(make)) {
                Map<String, Object> fields = new LinkedHashMap<>();
                fields.put("content_key", model);
                content.add(fields);
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("content", content);
        call.json(200, body);
    }
}
