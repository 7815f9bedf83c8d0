-- Source of the bundled dictionary (asset dictPic.jpg, built by build/dict.sh) in the form MyDBHelper reads.
-- Encoded columns are written with '|' between part-of-speech groups (POS_DELIMILTER, char 2) and ';'
-- between senses (DEF_DELIMILTER, char 3); the UPDATE at the end turns them into those characters.
-- Part-of-speech codes are those of SharedClass.engPartOfSpeechText, also the R.array.pos_values index:
-- 3 adjective, 5 adverb, 12 conjunction, 16 determiner, 30 interjection, 39 noun, 55 preposition,
-- 59 pronoun, 67 verb. Grammar codes (SharedClass.grammarType): 2 past tense (e), 3 plural and
-- 4 third person singular (s), 6 comparative and 7 superlative (r), 9 present and 10 past participle (o).
-- exampleList.explainOrder counts the senses of wordList.explanations from 1 across the groups.
-- indexWordList ids lie in the range that MyDBHelper.loadIndex gives the word's first two letters.
CREATE TABLE android_metadata(locale TEXT);
INSERT INTO android_metadata VALUES('en_US');
CREATE TABLE wordList(_id INTEGER PRIMARY KEY, displayWord TEXT NOT NULL, isSelectable INTEGER DEFAULT 0,
 posTypes TEXT DEFAULT '', explanations TEXT DEFAULT '', engPosTypes TEXT DEFAULT '', engExplanations TEXT DEFAULT '',
 US_phonetic TEXT DEFAULT '', UK_phonetic TEXT DEFAULT '', grammarTypes TEXT DEFAULT '', grammars TEXT DEFAULT '');
CREATE TABLE indexWordList(_id INTEGER PRIMARY KEY, indexWord TEXT NOT NULL);
CREATE TABLE ref_indexWordList(indexWordList_id INTEGER, wordList_id INTEGER);
CREATE TABLE sentenceList(_id INTEGER PRIMARY KEY, english TEXT NOT NULL);
CREATE TABLE exampleList(wordList_id INTEGER, sentenceList_id INTEGER, explainOrder INTEGER);
CREATE TABLE relationList(wordList_id INTEGER, linkage_id INTEGER);
CREATE TABLE migrationList(_id INTEGER PRIMARY KEY, wordList_id INTEGER);
-- related words are read from dutWordList by wordList id
CREATE VIEW dutWordList AS SELECT _id, displayWord, posTypes, explanations, '' AS chiDefTypes, '' AS chiDefinitions FROM wordList;
CREATE INDEX idx_word ON indexWordList(indexWord);
CREATE INDEX ref_idx ON ref_indexWordList(indexWordList_id);
CREATE INDEX example_word ON exampleList(wordList_id);
CREATE INDEX relation_word ON relationList(wordList_id);

INSERT INTO wordList(_id, displayWord, isSelectable, posTypes, explanations, engExplanations, US_phonetic, UK_phonetic, grammarTypes, grammars) VALUES
(1,'a',0,'16','one, any;per, each','Used before a singular noun that is not a particular one.;Used to mean each or per.','/ə/','/ə/','',''),
(2,'the',0,'16','that, this','Used before a noun that is already known or particular.','/ðə/','/ðə/','',''),
(3,'happy',1,'3','glad, pleased, cheerful;lucky, fortunate','Feeling or showing pleasure.;Lucky or fortunate.','/ˈhæpi/','/ˈhæpi/','6|7','happier|happiest'),
(4,'happen',1,'67','occur, take place;chance','To take place.;To do or find something by chance.','/ˈhæpən/','/ˈhæpən/','4|2|9|10','happens|happened|happening|happened'),
(5,'happiness',1,'39','joy, gladness','The state of being happy.','/ˈhæpinəs/','/ˈhæpinəs/','',''),
(6,'happily',0,'5','gladly, cheerfully;luckily','In a happy way.;By good luck.','/ˈhæpɪli/','/ˈhæpɪli/','',''),
(7,'man',1,'39|67','adult male, gentleman;person, human|staff, operate','An adult male human.;A human being of either sex.|To provide a place with the people needed to work it.','/mæn/','/mæn/','3|4|2|9','men|mans|manned|manning'),
(8,'read',1,'67|39','look at and understand, study;say aloud|reading, perusal','To look at and understand written words.;To say written words aloud.|A period or piece of reading.','/riːd/','/riːd/','4|2|9|10','reads|read|reading|read'),
(9,'book',1,'39|67','volume, text;record, register|reserve, order','A set of printed pages bound together.;A record of accounts or bets.|To arrange to have a seat or room.','/bʊk/','/bʊk/','3|4|2|9','books|books|booked|booking'),
(10,'hall',0,'39','corridor, lobby;auditorium','A passage inside the entrance of a house.;A large room for meetings or concerts.','/hɑːl/','/hɔːl/','3','halls'),
(11,'hell',0,'39','underworld, inferno;misery, torment','In some religions, the place of punishment after death.;A very unpleasant place or situation.','/hel/','/hel/','',''),
(12,'hello',1,'30|39','hi, greetings|greeting','Used as a greeting.|An act of saying hello.','/həˈloʊ/','/həˈləʊ/','3','hellos'),
(13,'hill',1,'39','hillock, mound;slope','A raised area of land, lower than a mountain.;A slope in a road.','/hɪl/','/hɪl/','3','hills'),
(14,'hull',0,'39','body of a ship;husk, shell','The main body of a ship.;The outer covering of a fruit or seed.','/hʌl/','/hʌl/','3','hulls'),
(15,'glad',0,'3','pleased, happy;willing','Pleased and happy.;Willing and eager.','/ɡlæd/','/ɡlæd/','6|7','gladder|gladdest'),
(16,'sad',1,'3','unhappy, sorrowful;regrettable','Feeling or showing sorrow.;Causing sorrow or regret.','/sæd/','/sæd/','6|7','sadder|saddest'),
(17,'joy',0,'39','delight, happiness','A feeling of great pleasure and happiness.','/dʒɔɪ/','/dʒɔɪ/','3','joys'),
(18,'woman',1,'39','adult female, lady','An adult female human.','/ˈwʊmən/','/ˈwʊmən/','3','women'),
(19,'person',0,'39','individual, human','A human being.','/ˈpɝːsən/','/ˈpɜːsən/','3','people'),
(20,'boy',0,'39','lad, son','A male child.','/bɔɪ/','/bɔɪ/','3','boys'),
(21,'write',1,'67','put down, record;compose, author','To form letters or words on a surface.;To create a book, story or letter.','/raɪt/','/raɪt/','4|2|9|10','writes|wrote|writing|written'),
(22,'page',0,'39','leaf, sheet','One side of a sheet of paper in a book.','/peɪdʒ/','/peɪdʒ/','3','pages'),
(23,'library',0,'39','book room, archive','A place where books are kept for people to read or borrow.','/ˈlaɪbreri/','/ˈlaɪbrəri/','3','libraries'),
(24,'story',0,'39','tale, narrative','An account of events, real or imagined.','/ˈstɔːri/','/ˈstɔːri/','3','stories'),
(25,'learn',1,'67','study, master;find out, discover','To gain knowledge or skill.;To become aware of something.','/lɝːn/','/lɜːn/','4|2|9','learns|learned, learnt|learning'),
(26,'word',0,'39','term, vocabulary;remark, comment','A single unit of language.;Something that someone says.','/wɝːd/','/wɜːd/','3','words'),
(27,'dictionary',1,'39','lexicon, wordbook','A book or program that lists words with their meanings.','/ˈdɪkʃəneri/','/ˈdɪkʃənri/','3','dictionaries'),
(28,'good',1,'3','fine, excellent;kind, virtuous','Of high quality.;Kind and morally right.','/ɡʊd/','/ɡʊd/','6|7','better|best'),
(29,'day',0,'39','daytime;date','The time when it is light.;A period of twenty-four hours.','/deɪ/','/deɪ/','3','days'),
(30,'time',0,'39','hour, moment;occasion','What is measured in minutes, hours and days.;An occasion when something happens.','/taɪm/','/taɪm/','3','times'),
(31,'love',1,'39|67','affection, fondness|adore, like','A strong feeling of affection.|To feel strong affection for someone.','/lʌv/','/lʌv/','3|4|2|9','loves|loves|loved|loving'),
(32,'friend',1,'39','companion, pal','A person you know well and like.','/frend/','/frend/','3','friends'),
(33,'house',0,'39','home, dwelling','A building where people live.','/haʊs/','/haʊs/','3','houses'),
(34,'go',1,'67','move, travel;leave, depart','To move from one place to another.;To leave.','/ɡoʊ/','/ɡəʊ/','4|2|9|10','goes|went|going|gone'),
(35,'smile',0,'39|67','grin|grin, beam','A happy look with the corners of the mouth turned up.|To make a smile.','/smaɪl/','/smaɪl/','3|4|2|9','smiles|smiles|smiled|smiling'),
(36,'quick',0,'3','fast, rapid','Moving fast or done in a short time.','/kwɪk/','/kwɪk/','6|7','quicker|quickest'),
(37,'slowly',0,'5','unhurriedly, gradually','At a slow speed.','/ˈsloʊli/','/ˈsləʊli/','',''),
(38,'and',0,'12','also, plus','Used to join words or sentences.','/ænd/','/ænd/','',''),
(39,'in',0,'55','inside, within','Inside a place or thing.','/ɪn/','/ɪn/','',''),
(40,'he',0,'59','that man, that boy','Used for a man or boy already mentioned.','/hiː/','/hiː/','','');
UPDATE wordList SET engPosTypes = replace(posTypes, '|', char(2)), posTypes = replace(posTypes, '|', char(2)),
 explanations = replace(replace(explanations, '|', char(2)), ';', char(3)),
 engExplanations = replace(replace(engExplanations, '|', char(2)), ';', char(3)),
 grammarTypes = replace(grammarTypes, '|', char(2)), grammars = replace(grammars, '|', char(2));

-- index words (base and inflected forms): indexWordList _id, indexWord, wordList _id
CREATE TEMP TABLE idx(i, w, r);
INSERT INTO idx VALUES (26,'a',1),(5685,'and',38),(13500,'better',28),(13501,'best',28),
(17807,'book',9),(17808,'books',9),(17809,'booked',9),(17810,'boy',20),(17811,'boys',20),
(36976,'day',29),(36977,'days',29),(41473,'dictionary',27),(59540,'friend',32),(59541,'friends',32),
(63665,'glad',15),(64239,'go',34),(64240,'goes',34),(64241,'going',34),(64242,'gone',34),(64243,'good',28),
(67074,'happy',3),(67075,'happier',3),(67076,'happiest',3),(67077,'happen',4),(67078,'happens',4),
(67079,'happened',4),(67080,'happening',4),(67081,'happiness',5),(67082,'happily',6),(67083,'hall',10),(67084,'halls',10),
(69011,'he',40),(69012,'hell',11),(69013,'hello',12),(70519,'hill',13),(70520,'hills',13),(71354,'house',33),
(72742,'hull',14),(75470,'in',39),(81911,'joy',17),(86253,'learn',25),(86254,'learns',25),(86255,'learned',25),
(86256,'learnt',25),(86257,'learning',25),(87336,'library',23),(88730,'love',31),(88731,'loves',31),(88732,'loved',31),
(90480,'man',7),(93615,'men',7),(108559,'page',22),(108560,'pages',22),(110676,'person',19),(110677,'people',19),
(120686,'quick',36),(122513,'read',8),(122514,'reads',8),(122515,'reading',8),(129328,'sad',16),(137167,'slowly',37),
(137758,'smile',35),(137759,'smiled',35),(137760,'smiling',35),(141363,'story',24),(141364,'stories',24),
(148710,'the',2),(150810,'time',30),(162772,'went',34),(165258,'woman',18),(165259,'women',18),(165260,'word',26),
(165261,'words',26),(165933,'write',21),(165934,'writes',21),(165935,'wrote',21),(165936,'writing',21),(165937,'written',21);
INSERT INTO indexWordList SELECT i, w FROM idx;
INSERT INTO ref_indexWordList SELECT i, r FROM idx;

INSERT INTO sentenceList VALUES (1,'The happy man reads a book.'),(2,'She looks very happy today.'),
(3,'By a happy chance, we met again.'),(4,'What happens next?'),(5,'I happened to see him in the hall.'),
(6,'Money cannot buy happiness.'),(7,'The children played happily in the garden.'),(8,'An old man sat on the hill.'),
(9,'Volunteers man the library desk.'),(10,'Please read the story to the children.'),(11,'This book is a good read.'),
(12,'I borrowed a book from the library.'),(13,'We booked a table for two.'),(14,'The concert was held in the town hall.'),
(15,'The traffic this morning was hell.'),(16,'Hello, how are you?'),(17,'She gave me a warm hello.'),
(18,'The bus went slowly up the hill.'),(19,'The hull of the boat was painted red.'),(20,'I am glad to see you.'),
(21,'I would be glad to help.'),(22,'He was sad to leave his friends.'),(23,'Her smile was full of joy.'),
(24,'The woman wrote a book about her friend.'),(25,'She is a very kind person.'),(26,'The boy ran up the hill.'),
(27,'Write your name on the first page.'),(28,'Children learn new words every day.'),(29,'Can I have a word with you?'),
(30,'Look the word up in a dictionary.'),(31,'Be good to your friends.'),(32,'What time is it?'),
(33,'They love reading books together.'),(34,'Their house is at the top of the hill.'),(35,'Let''s go to the library.'),
(36,'She took a quick look at the page.'),(37,'The man and the woman read a book.'),(38,'She reads twice a day.');
-- wordList _id, sentenceList _id, explainOrder
INSERT INTO exampleList VALUES (1,1,1),(1,38,2),(2,1,1),(3,1,1),(3,2,1),(3,3,2),(4,4,1),(4,5,2),(5,6,1),(6,7,1),
(7,1,1),(7,8,1),(7,9,3),(8,1,1),(8,38,1),(8,10,2),(8,11,3),(9,1,1),(9,12,1),(9,13,3),(10,5,1),(10,14,2),(11,15,2),
(12,16,1),(12,17,2),(13,8,1),(13,18,2),(14,19,1),(15,20,1),(15,21,2),(16,22,1),(17,23,1),(18,24,1),(18,37,1),
(19,25,1),(20,26,1),(21,27,1),(21,24,2),(22,27,1),(22,36,1),(23,12,1),(24,10,1),(25,28,1),(26,28,1),(26,29,2),
(27,30,1),(28,11,1),(28,31,2),(29,28,2),(30,32,1),(31,33,2),(32,22,1),(33,34,1),(34,35,1),(35,23,1),(36,36,1),
(37,18,1),(38,37,1),(39,14,1),(40,22,1);
INSERT INTO relationList VALUES (3,15),(3,17),(3,5),(3,6),(3,16),(4,30),(5,3),(5,17),(5,35),(6,3),(7,18),(7,19),(7,20),
(8,9),(8,21),(8,25),(8,24),(9,22),(9,23),(9,24),(9,8),(10,33),(12,32),(12,35),(13,33),(15,3),(15,17),(16,3),(17,5),
(17,3),(18,7),(18,19),(19,7),(19,18),(20,7),(21,8),(21,26),(21,9),(22,9),(23,9),(23,8),(24,9),(24,8),(26,27),(26,21),
(27,26),(27,9),(28,3),(28,15),(31,32),(31,17),(32,31),(35,3);
-- ids of an earlier edition of the data, kept for old bookmarks and links
INSERT INTO migrationList VALUES (1003,3),(1009,9);
