package servidor;

/**
 * Part of the server stand-in: one area of the services (the start, the search, the favourites...): a class of this package
 * with a public no-argument constructor that adds its routes. The server finds it by itself.
 */
public interface Area {

    void rotas(Rotas rotas);
}
