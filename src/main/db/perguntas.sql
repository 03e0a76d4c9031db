-- Banco de perguntas e respostas (FAQ), copiado pelo DBHelper (SQLiteAssetHelper) de
-- src/main/assets/databases/perguntas na primeira consulta.
-- O docid de cada pergunta é o seu número (os links das perguntas relacionadas apontam para ele).
-- subTopico é NULL nas perguntas de tópico sem subtópicos.
-- Para refazer o banco depois de mudar este arquivo (avaliacao.sql junta os serviços avaliados):
--   rm -f src/main/assets/databases/perguntas && cat src/main/db/perguntas.sql src/main/db/avaliacao.sql | sqlite3 src/main/assets/databases/perguntas

PRAGMA user_version = 1;

CREATE VIRTUAL TABLE Perguntas USING fts4(
    topico, subTopico, pergunta, resposta, relacoes, enquadramento, favorito, ordemTopico, ordemSubtopico,
    notindexed=topico, notindexed=subTopico, notindexed=relacoes, notindexed=enquadramento,
    notindexed=favorito, notindexed=ordemTopico, notindexed=ordemSubtopico,
    tokenize=unicode61
);

INSERT INTO Perguntas (docid, topico, subTopico, pergunta, resposta, relacoes, enquadramento, favorito, ordemTopico, ordemSubtopico) VALUES
(1, 'Acesso ao aplicativo', NULL,
 '1 - Quem pode usar o aplicativo?',
 '<p>Qualquer pessoa física pode usar o aplicativo para consultar os processos em que é interessada.</p><p>O acesso às consultas é feito com a conta <b>gov.br</b>; sem ela, continuam disponíveis estas perguntas e respostas.</p>',
 '2; 3', 'Decreto nº 8.539, de 8 de outubro de 2015, art. 2º.', 0, 1, NULL),
(2, 'Acesso ao aplicativo', NULL,
 '2 - Como entro com a conta gov.br?',
 '<p>Toque em <b>Entrar com gov.br</b> e informe o CPF e a senha da sua conta. Depois de autorizar o acesso, você volta ao aplicativo já identificado.</p><p>Para criar ou recuperar a conta, acesse <a href="https://www.gov.br">www.gov.br</a>.</p>',
 '1', NULL, 0, 1, NULL),
(3, 'Acesso ao aplicativo', NULL,
 '3 - Posso consultar processos de uma empresa?',
 '<p>Sim, desde que você seja o responsável legal da pessoa jurídica perante o CNPJ. Ao escolher o interessado, selecione a empresa na lista.</p>',
 '1 e 2', NULL, 0, 1, NULL),
(4, 'Processos', 'Consulta de processos',
 '4 - Que informações do processo posso ver?',
 '<p>Para cada processo são mostrados:</p><ul><li>os dados do processo e dos interessados;</li><li>o histórico de movimentação;</li><li>os documentos juntados, que podem ser baixados.</li></ul>',
 '5, 6', 'Lei nº 9.784, de 29 de janeiro de 1999, art. 3º, inciso II.', 0, 2, 1),
(5, 'Processos', 'Consulta de processos',
 '5 - Por que um processo não aparece na lista?',
 '<p>A lista mostra apenas os processos digitais em que você figura como interessado. Processos em papel ou sob sigilo não são exibidos.</p>',
 '4', NULL, 0, 2, 1),
(6, 'Processos', 'Processos favoritos',
 '6 - Para que servem os processos favoritos?',
 '<p>Os processos marcados como favoritos ficam numa lista própria, e o aplicativo avisa quando houver movimentação em algum deles.</p>',
 '4', NULL, 0, 2, 2),
(7, 'Solicitação de juntada de documentos', NULL,
 '7 - Como faço a juntada de documentos a um processo?',
 '<p>No processo, abra a aba <b>Solicitações de Juntada</b>, crie uma solicitação, anexe os documentos e envie. Ao final é gerado um recibo de protocolo.</p><p>Uma impugnação também pode ser apresentada por juntada de documentos.</p>',
 '8', 'Decreto nº 70.235, de 6 de março de 1972, arts. 15 e 16.', 0, 3, NULL),
(8, 'Solicitação de juntada de documentos', NULL,
 '8 - Quais arquivos posso anexar?',
 '<p>São aceitos arquivos PDF, com as páginas digitalizadas de forma legível. Veja as orientações em <a href="https://www.gov.br/receitafederal/pt-br">www.gov.br/receitafederal</a>.</p>',
 '7', 'Lei nº 12.682, de 9 de julho de 2012.', 0, 3, NULL),
(9, 'Sobre estas perguntas', NULL,
 '9 - Como marco uma pergunta como favorita?',
 '<p>Na tela da pergunta, marque a opção <b>Favorita</b>. As perguntas favoritas ficam no menu, em <b>Favoritos</b>, e continuam marcadas quando o aplicativo é aberto de novo.</p>',
 NULL, NULL, 0, 4, NULL);
