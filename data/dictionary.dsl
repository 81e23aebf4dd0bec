# Sample dictionary data of the Russian–Arabic flavour: the source of
# src/main/assets/dictionary.db.gzip (build it with: python3 data/make-data.py).
#
# Format (close to Lingvo DSL):
#   @category <id> <title>   a category; the entries below belong to it
#   @lang <0|1>              0 = Russian headwords, 1 = Arabic headwords
#   a line at column 0       a headword (the entry's title)
#   lines starting with TAB  the entry's body, in DSL markup ([b], [i], [u], [c colour],
#                            [m1]..[m9], [trn], [ex], [com], [p], [ref], <<link>>, \[ \] escapes)
#   lines starting with #    comments
# Entries get the ids 1, 2, 3, ... in the order they appear here.

@category 1 Приветствия / التحيات
@category 2 Семья / العائلة
@category 3 Еда и напитки / الطعام والشراب
@category 4 Числа / الأرقام

@lang 0

@category 1
привет
	[m1][p]межд.[/p] [c gray]разг.[/c][/m]
	[m1]1) [trn]مرحبا[/trn] [c gray](marḥaban)[/c], [trn]أهلا[/trn] [c gray](ahlan)[/c][/m]
	[m2][ex][i]Привет, как дела?[/i] — مرحبا، كيف حالك؟[/ex][/m]
	[m1][com]см. также[/com] <<до свидания>>[/m]
спасибо
	[m1][p]частица[/p][/m]
	[m1][trn]شكرا[/trn] [c gray](šukran)[/c][/m]
	[m2][ex][i]Большое спасибо![/i] — شكرا جزيلا![/ex][/m]
	[m1][com]ответ:[/com] [ref]пожалуйста[/ref][/m]
пожалуйста
	[m1][p]частица[/p][/m]
	[m1]1) [com](просьба)[/com] [trn]من فضلك[/trn] [c gray](min faḍlik)[/c][/m]
	[m1]2) [com](ответ на благодарность)[/com] [trn]عفوا[/trn] [c gray](ʿafwan)[/c][/m]
	[m2][ex][i]Воду, пожалуйста.[/i] — ماء من فضلك.[/ex][/m]
до свидания
	[m1][p]межд.[/p][/m]
	[m1][trn]مع السلامة[/trn] [c gray](maʿa s-salāma)[/c], [trn]إلى اللقاء[/trn][/m]
	[m1][com]см. также[/com] <<привет>>[/m]

@category 2
мать
	[m1][p]ж.[/p][/m]
	[m1][trn]أم[/trn] [c gray](umm)[/c]; [com]мн.[/com] أمهات[/m]
	[m2][ex][i]моя мать[/i] — أمي[/ex][/m]
отец
	[m1][p]м.[/p][/m]
	[m1][trn]أب[/trn] [c gray](ab)[/c]; [com]мн.[/com] آباء[/m]
	[m2][ex][i]мой отец[/i] — أبي[/ex][/m]
брат
	[m1][p]м.[/p][/m]
	[m1][trn]أخ[/trn] [c gray](aḫ)[/c]; [com]мн.[/com] إخوة[/m]
	[m2][ex][i]старший брат[/i] — الأخ الأكبر[/ex][/m]
сестра
	[m1][p]ж.[/p][/m]
	[m1][trn]أخت[/trn] [c gray](uḫt)[/c]; [com]мн.[/com] أخوات[/m]
	[m1][com]см. также[/com] <<брат>>[/m]

@category 3
хлеб
	[m1][p]м.[/p][/m]
	[m1][trn]خبز[/trn] [c gray](ḫubz)[/c][/m]
	[m2][ex][i]свежий хлеб[/i] — خبز طازج[/ex][/m]
вода
	[m1][p]ж.[/p][/m]
	[m1][trn]ماء[/trn] [c gray](māʾ)[/c][/m]
	[m2][ex][i]стакан воды[/i] — كوب ماء[/ex][/m]
чай
	[m1][p]м.[/p][/m]
	[m1][trn]شاي[/trn] [c gray](šāy)[/c][/m]
	[m2][ex][i]чай с мятой[/i] — شاي بالنعناع[/ex][/m]
яблоко
	[m1][p]с.[/p][/m]
	[m1][trn]تفاحة[/trn] [c gray](tuffāḥa)[/c]; [com]собир.[/com] تفاح[/m]

@category 4
один
	[m1][p]числ.[/p] [c gray]\[1\][/c][/m]
	[m1][trn]واحد[/trn] [c gray](wāḥid)[/c], [com]ж.[/com] واحدة[/m]
два
	[m1][p]числ.[/p][/m]
	[m1][trn]اثنان[/trn] [c gray](iṯnān)[/c], [com]ж.[/com] اثنتان[/m]
три
	[m1][p]числ.[/p][/m]
	[m1][trn]ثلاثة[/trn] [c gray](ṯalāṯa)[/c][/m]
	[m1][com]см. также[/com] <<два>>[/m]

@lang 1

@category 1
مرحبا
	[m1][p]تحية[/p] [c gray](marḥaban)[/c][/m]
	[m1][trn]привет[/trn], [trn]здравствуйте[/trn][/m]
	[m2][ex][i]مرحبا بك![/i] — Добро пожаловать![/ex][/m]
	[m1][com]см. также[/com] <<صباح الخير>>[/m]
شكرا
	[m1][c gray](šukran)[/c][/m]
	[m1][trn]спасибо[/trn][/m]
	[m2][ex][i]شكرا جزيلا[/i] — большое спасибо[/ex][/m]
صباح الخير
	[m1][c gray](ṣabāḥ al-ḫayr)[/c][/m]
	[m1][trn]доброе утро[/trn][/m]
	[m1][com]ответ:[/com] صباح النور — [i]доброе утро[/i] [com](букв. «утро света»)[/com][/m]
مساء الخير
	[m1][c gray](masāʾ al-ḫayr)[/c][/m]
	[m1][trn]добрый вечер[/trn][/m]
	[m1][com]ответ:[/com] مساء النور[/m]

@category 2
أم
	[m1][p]ж.[/p] [c gray](umm)[/c][/m]
	[m1][trn]мать[/trn], [trn]мама[/trn][/m]
	[m2][ex][i]أمي[/i] — моя мама[/ex][/m]
أب
	[m1][p]м.[/p] [c gray](ab)[/c][/m]
	[m1][trn]отец[/trn], [trn]папа[/trn][/m]
	[m1][com]см. также[/com] <<أم>>[/m]
ابن
	[m1][p]м.[/p] [c gray](ibn)[/c]; [com]мн.[/com] أبناء[/m]
	[m1][trn]сын[/trn][/m]
بنت
	[m1][p]ж.[/p] [c gray](bint)[/c]; [com]мн.[/com] بنات[/m]
	[m1]1) [trn]дочь[/trn][/m]
	[m1]2) [trn]девочка[/trn], [trn]девушка[/trn][/m]

@category 3
خبز
	[m1][p]м.[/p] [c gray](ḫubz)[/c][/m]
	[m1][trn]хлеб[/trn][/m]
ماء
	[m1][p]м.[/p] [c gray](māʾ)[/c][/m]
	[m1][trn]вода[/trn][/m]
	[m2][ex][i]ماء بارد[/i] — холодная вода[/ex][/m]
قهوة
	[m1][p]ж.[/p] [c gray](qahwa)[/c][/m]
	[m1][trn]кофе[/trn][/m]
	[m2][ex][i]قهوة عربية[/i] — арабский кофе[/ex][/m]
حليب
	[m1][p]м.[/p] [c gray](ḥalīb)[/c][/m]
	[m1][trn]молоко[/trn][/m]

@category 4
أربعة
	[m1][p]عدد[/p] [c gray](arbaʿa)[/c][/m]
	[m1][trn]четыре[/trn][/m]
خمسة
	[m1][p]عدد[/p] [c gray](ḫamsa)[/c][/m]
	[m1][trn]пять[/trn][/m]
عشرة
	[m1][p]عدد[/p] [c gray](ʿašara)[/c][/m]
	[m1][trn]десять[/trn][/m]
	[m1][com]см. также[/com] <<خمسة>>[/m]
