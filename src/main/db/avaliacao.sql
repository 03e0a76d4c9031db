-- Serviços do aplicativo que a tela de avaliação lista (AvaliacaoServico.getServicos, pela ordem),
-- no mesmo banco das perguntas: o AlienDroid abre src/main/assets/databases/perguntas (meta-data
-- aliendroid.database.name) e grava nestas linhas as notas de cada avaliação enviada.
-- A tabela é a de AvaliacaoServico.CREATE_SERVICO_AVALIACAO; as notas começam vazias.
-- O banco é refeito com os dois arquivos (veja perguntas.sql).

CREATE TABLE AvaliacaoServico(_id INTEGER PRIMARY KEY,servico TEXT collate nocase,ratingClarezaInformacoes REAL collate nocase,ratingFacilidadeNavegacao REAL collate nocase,ordem INTEGER);

INSERT INTO AvaliacaoServico (servico, ratingClarezaInformacoes, ratingFacilidadeNavegacao, ordem) VALUES
('Pesquisa de processos', NULL, NULL, 1),
('Detalhes do processo', NULL, NULL, 2),
('Histórico do processo', NULL, NULL, 3),
('Documentos do processo', NULL, NULL, 4),
('Partes interessadas', NULL, NULL, 5),
('Solicitação de juntada', NULL, NULL, 6),
('Favoritos', NULL, NULL, 7),
('Notificações', NULL, NULL, 8),
('Orientações', NULL, NULL, 9);
