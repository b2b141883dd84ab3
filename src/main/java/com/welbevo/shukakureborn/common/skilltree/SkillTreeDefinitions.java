/*
 * Builds a fixed catalogue of skill-tree nodes and a separate table of skill description texts
 * once, when the class loads. Both are keyed by ResourceLocation in the "shukakureborn" namespace
 * and kept in insertion order. The two static blocks run in source order after both maps exist:
 * the first fills the basic, element, taijutsu, medical and clan trees plus most descriptions, and
 * the second adds the clan technique descriptions. Node ids take the form "tree/<group>/<key>"
 * while descriptions use the bare skill id "<key>", so callers pass node ids to get() and skill
 * ids to getDescription(). Only code run during class initialization calls add() and desc(), so
 * nothing adds entries afterwards.
 */
package com.welbevo.shukakureborn.common.skilltree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class SkillTreeDefinitions {
    /**
     * Maps node id to node. It is a LinkedHashMap, so all() and nodesFor() return nodes in the
     * order add() was called, which follows the order of calls in the static block.
     */
    private static final Map<ResourceLocation, SkillTreeNode> NODES = new LinkedHashMap<>();
    /**
     * Keyed by skill id (from skillId), not node id. Texts use "\n" for line breaks and are stored
     * exactly as given.
     */
    private static final Map<ResourceLocation, String> DESCRIPTIONS = new LinkedHashMap<>();
    /**
     * These are blank finals, so Java requires the static block to assign each exactly once. They
     * are skill ids, reused as the skill of the 1 Томоэ and 2 Томоэ milestone nodes.
     */
    public static final ResourceLocation UCHIHA_STAGE_1;
    public static final ResourceLocation UCHIHA_STAGE_2;

    private SkillTreeDefinitions() {
    }

    /**
     * Expects a skill id such as shukakureborn:fire_dragon. A node id (tree/...) or a skill with
     * no desc() entry yields "" rather than null; examples are taijutsu_step, kage_kubi_shibari
     * and either Sharingan stage.
     */
    public static String getDescription(ResourceLocation id) {
        return DESCRIPTIONS.getOrDefault(id, "");
    }

    private static void desc(String key, String text) {
        DESCRIPTIONS.put(skillId(key), text);
    }

    /**
     * Returns a read-only view over the live map, and writes through it throw
     * UnsupportedOperationException. Only class initialization mutates NODES, so callers always
     * see the same set.
     */
    public static Map<ResourceLocation, SkillTreeNode> all() {
        return Collections.unmodifiableMap(NODES);
    }

    /**
     * Looks up by node id and returns null for unknown ids, including skill ids.
     */
    public static SkillTreeNode get(ResourceLocation id) {
        return NODES.get(id);
    }

    /**
     * Makes a single pass over all nodes, so the result keeps insertion order, and each call
     * returns a new list.
     */
    public static List<SkillTreeNode> nodesFor(SkillTreeSection section, String element) {
        List<SkillTreeNode> result = new ArrayList<>();
        for (SkillTreeNode node : NODES.values()) {
            if (node.section() != section) continue;
            // The element filter applies only to ELEMENTS and CLAN; for every other section the
            // element argument is ignored.
            if (section == SkillTreeSection.ELEMENTS || section == SkillTreeSection.CLAN) {
                // A null or blank element means no filter, so the whole section is returned. For
                // example, nodesFor(CLAN, "") yields aburame nodes first, then nara, then uchiha,
                // following the call order in the static block, while nodesFor(CLAN, "nara") keeps
                // only nodes whose element() equals "nara".
                if (element != null && !element.isBlank() && !element.equals(node.element())) continue;
            }
            result.add(node);
        }
        return result;
    }

    static {
        // Assigned first: uchihaBranches() uses these as skill ids.
        UCHIHA_STAGE_1 = skillId("sharingan_stage_1");
        UCHIHA_STAGE_2 = skillId("sharingan_stage_2");
        basic();
        desc("substitution", "Мгновенно меняешься местами с бревном, избегая удара.");
        desc("clonejutsu", "Создаёт теневых клонов, отвлекающих противников.");
        desc("chakra_control", "Позволяет ходить по поверхности воды, концентрируя чакру в ногах.");
        desc("fire_dragon", "Мощный поток огня в форме дракона, испепеляющий всё на пути.");
        desc("fire_breath_orb", "Огненная сфера, взрывающаяся при контакте с целью.");
        desc("uchiha_great_fireball", "Техника клана Учиха: большой огненный шар, летящий по прямой и поджигающий цель.");
        desc("sharingan_copy", "Техника Копирования Шарингана: при виде цели, использующей технику,\nкопирует её (дальность 20 блоков, прямая видимость).\nПовторное нажатие запускает скопированную технику.\nСтоимость копирования: 30 чакры. КД после запуска: 10 сек.\nТребует активированного Шарингана. Не копирует клановые техники Абураме/Нара.");
        desc("phoenix_jutsu", "Шквал небольших огненных птиц, преследующих противника.");
        desc("phoenix_scarlet_claw", "Острые огненные когти, наносящие ожоги.");
        desc("fire_breath", "Непрерывный поток огня — прожигает броню.");
        desc("great_dragon_jutsu", "Колоссальный огненный дракон, уничтожающий всё в радиусе.");
        desc("stone_spit", "Метает острые камни с большой скоростью.");
        desc("stone_wall", "Воздвигает каменную стену, блокирующую путь врагам.");
        desc("stone_spike", "Каменные шипы пробиваются из-под ног цели.");
        desc("stone_wave", "Волна земли, сбивающая противников с ног.");
        desc("stone_sandwich", "Каменные плиты сжимают цель с двух сторон.");
        desc("floating_stones", "Камни парят вокруг тебя, отражая снаряды.");
        desc("wind_great_breakthrough", "Мощнейший порыв ветра, сносящий всё на пути.");
        desc("wind_waves", "Волны сжатого воздуха, режущие противников.");
        desc("wind_vacuum_sphere", "Создаёт вакуумную сферу, втягивающую врагов.");
        desc("wind_vacuum_blade", "Невидимые лезвия из ветра наносят глубокие порезы.");
        desc("wind_stream_wall", "Стена ветра, отклоняющая снаряды и толкающая врагов.");
        desc("wind_dust_cloud", "Облако пыли, ослепляющее всех вокруг.");
        desc("chidori", "Концентрированный разряд молнии в ладони — пробивает насквозь.");
        desc("lightning_web", "Паутина молний опутывает противников, парализуя их.");
        desc("lightning_net_shot", "Метает сеть из молний, захватывающую группу врагов.");
        desc("chidori_nagashi", "Молния распространяется по телу и через поверхности.");
        desc("raiton_dash", "Мгновенный рывок со скоростью молнии.");
        desc("lightning_ball", "Шар сжатой молнии взрывается при попадании.");
        desc("water_shibuki", "Высокоскоростная струя воды режет как лезвие.");
        desc("water_prison", "Заключает цель в сферу из воды, обездвиживая её.");
        desc("demonic_illusion", "Гендзюцу: первый враг в радиусе 20 блоков, что взглянет на тебя, попадает в иллюзию.\nЖертва закрывает глаза и теряет сознание — её перемещают в иллюзорный мир.\nВ иллюзии на неё нападают призрачные ниндзя, а остальные видят лишь тело на земле.\nИллюзия длится 20 сек или прерывается от урона. Окно ожидания: 5 сек.\nЕсли никто не попал — КД без списания чакры. Чакра 50, КД 20 сек.");
        // Each element() call produces a linear chain in ELEMENTS under the group "<section
        // key>/<element>". The fire, earth, wind and lightning lists hold six skills each,
        // matching the six requirement tiers.
        element("fire", new String[][]{
                {"fire_dragon", "Огненный дракон"}, {"fire_breath_orb", "Огненная сфера"}, {"phoenix_jutsu", "Феникс"},
                {"phoenix_scarlet_claw", "Алый коготь"}, {"fire_breath", "Дыхание огня"}, {"great_dragon_jutsu", "Великий дракон"}});
        element("earth", new String[][]{
                {"stone_spit", "Каменный плевок"}, {"stone_wall", "Каменная стена"}, {"stone_spike", "Каменный шип"},
                {"stone_wave", "Каменная волна"}, {"stone_sandwich", "Каменные тиски"}, {"floating_stones", "Парящие камни"}});
        element("wind", new String[][]{
                {"wind_great_breakthrough", "Великий прорыв"}, {"wind_waves", "Волны ветра"}, {"wind_vacuum_sphere", "Вакуумная сфера"},
                {"wind_vacuum_blade", "Вакуумный клинок"}, {"wind_stream_wall", "Стена ветра"}, {"wind_dust_cloud", "Пыльное облако"}});
        element("lightning", new String[][]{
                {"chidori", "Чидори"}, {"lightning_web", "Сеть молнии"}, {"lightning_net_shot", "Выстрел сетью"},
                {"chidori_nagashi", "Чидори Нагаши"}, {"raiton_dash", "Рывок райтона"}, {"lightning_ball", "Шар молнии"}});
        // Water has only two skills, so it uses just the first two requirement tiers from
        // element().
        element("water", new String[][]{{"water_shibuki", "Шибуки"}, {"water_prison", "Водяная тюрьма"}});
        // A blank element makes the group just the section key, and every node stores "" as its
        // element. The three requirements line up one-to-one with the three skills.
        chain(SkillTreeSection.TAIJUTSU, "", new String[][]{
                {"taijutsu_step", "Стойка бойца"}, {"taijutsu_combo", "Комбо ударов"}, {"taijutsu_breaker", "Сокрушающий удар"}},
                new SkillRequirement[]{
                        new SkillRequirement(5, 5, 0, 0, 1, 1),
                        new SkillRequirement(12, 10, 5, 0, 2, 1),
                        new SkillRequirement(20, 18, 10, 0, 4, 1)});
        chain(SkillTreeSection.MEDICAL, "", new String[][]{
                {"medical_touch", "Лечащее касание"}, {"medical_pulse", "Медицинский импульс"}, {"medical_regen", "Регенерация"}},
                new SkillRequirement[]{
                        new SkillRequirement(0, 8, 0, 8, 1, 1),
                        new SkillRequirement(0, 14, 0, 14, 2, 1),
                        new SkillRequirement(0, 22, 0, 22, 4, 1)});
        // This call order fixes the clan iteration order seen by all() and nodesFor(): aburame,
        // then nara, then uchiha.
        aburameBranches();
        naraBranches();
        uchihaBranches();
    }

    /**
     * Builds four BASIC nodes in a straight line, each passing the previous node's id as parent,
     * with substitution as the root (null parent). They pass fixed numbers (180, 360, 540, 720 and
     * 210) instead of chain()'s computed ones.
     */
    private static void basic() {
        add(new SkillTreeNode(nodeId("basic", "substitution"), skillId("substitution"), SkillTreeSection.BASIC, "",
                "Замещение", 180, 210, null,
                new SkillRequirement(0, 0, 0, 0, 0, 1)));
        add(new SkillTreeNode(nodeId("basic", "clonejutsu"), skillId("clonejutsu"), SkillTreeSection.BASIC, "",
                "Теневой клон", 360, 210, nodeId("basic", "substitution"),
                new SkillRequirement(0, 5, 0, 5, 1, 1)));
        add(new SkillTreeNode(nodeId("basic", "chakra_control"), skillId("chakra_control"), SkillTreeSection.BASIC, "",
                "Контроль чакры", 540, 210, nodeId("basic", "clonejutsu"),
                new SkillRequirement(0, 8, 0, 8, 2, 1)));
        add(new SkillTreeNode(nodeId("basic", "demonic_illusion"), skillId("demonic_illusion"), SkillTreeSection.BASIC, "",
                "Демоническая иллюзия", 720, 210, nodeId("basic", "chakra_control"),
                new SkillRequirement(0, 0, 0, 5, 1, 1)));
    }

    /**
     * These requirement tiers are shared by every element chain: the first skill of each element
     * gets reqs[0], the second gets reqs[1], and so on.
     */
    private static void element(String element, String[][] skills) {
        SkillRequirement[] reqs = {
                new SkillRequirement(0, 6, 0, 3, 0, 1),
                new SkillRequirement(0, 12, 0, 5, 1, 1),
                new SkillRequirement(0, 20, 0, 10, 2, 1),
                new SkillRequirement(0, 25, 0, 15, 3, 1),
                new SkillRequirement(0, 30, 0, 20, 4, 1),
                new SkillRequirement(0, 40, 0, 30, 5, 1)};
        // chain() clamps the tier index, so a list longer than six would reuse the last tier, and
        // a shorter one simply leaves the later tiers unused.
        chain(SkillTreeSection.ELEMENTS, element, skills, reqs);
    }

    static {
        // Runs after the first static block, because static initializers execute in source order.
        // desc() only needs DESCRIPTIONS to exist, which its field initializer guarantees before
        // either block.
        desc("bosui_no_jin",
                "Рой Кикайчу летит к цели по спирали.\nВысасывает чакру (20 ед/сек) 10 сек,\nзатем возвращает 200 ед. чакры хозяину.\nТолько для клана Абураме.");
        desc("mushi_kame_no_jutsu",
                "Создаёт вращающийся купол из Кикайчу вокруг тела.\nСнижает входящий урон на 70%. Иммунитет к нокбеку.\nКонтактный урон врагам: 15 ед. + кража 15 чакры.\nРой преследует атакующих (15 урона/сек, 3 сек).\nHP щита: 150 ед. КД 18 сек. Только для клана Абураме.");
        desc("mushi_kame_cocoon_jutsu",
                "Рой Кикайчу поэтапно окутывает цель и создаёт кокон.\nСтадии каждые 0.5 сек: замедление 30%, 60%, запрет техник.\nПолный кокон оглушает, крадёт 15 чакры/сек и наносит 15 урона/сек.");
        desc("mushitatsumaki",
                "Хидзюцу: Мушитатсумаки. Каст 1.5 сек, 200 чакры, КД 60 сек.\nЦель полностью закрывается коконом, затем торнадо из жуков высасывает 50 чакры/сек.\nЕсли чакра цели опустилась до 0, до конца техники цель получает 50 урона/сек.");
        desc("rinkaichu_bite",
                "Докумуши но Дзюцу: активирует ядовитых Ринкайчу на руках.\nКасание заражает цель на 6 секунд, наносит 15 урона в секунду и блокирует лечение.\nАктивация 60 чакры, поддержание 10 чакры каждые 3 секунды. Требуются свободные руки.");
        desc("mushi_bunshin_no_jutsu",
                "Муши Буншин но Дзюцу: создаёт клона из жуков за 40 чакры на 60 секунд.\nКлон имеет 30 HP, атакует ближайших врагов и заражает Докумуши при касании: 15 урона/сек на 3 секунды.\nПри смерти или окончании жизни рассыпается на жуков и заражает всех врагов в радиусе 3 блоков. Максимум 2 клона.");
        desc("rinkaichu_cloud",
                "Докуджин но Дзюцу: создаёт ядовитое облако Ринкайчу на 6 секунд.\nВраги внутри получают 20 урона в секунду и -20% скорости.\nЗамедление держится 2 секунды после выхода. Чакра 70, КД 14 сек.");
        desc("kodoku_no_jutsu",
                "Кодоку но Дзюцу: ставит банку с нано-жуками на землю (дальность 5 блоков).\nБанка взрывается при приближении врага на 3 блока, создавая купол радиусом 15 блоков на 15 секунд.\nВсе враги внутри заражаются: 15 урона/сек + -15% скорости на 6 секунд.\nЭпидемия: заражённый в радиусе 2 блоков от здорового — жуки перелетают раз в 0.5 сек.\nЗаражение работает и за пределами купола. Чакра 150, КД 20 сек.");
        desc("kagemane_shuriken",
                "Каге Мане Сюрикэн но Дзюцу: заряжает кунай теневой чакрой (50 чакры, макс. 3).\nЗаряд хранится 15 секунд. Нужен кунай в инвентаре.\nЗаряженный кунай при броске оставляет тёмный след.\nПопадание в тень врага (в 2 блоках от тела) — паралич 6 секунд.\nСоюзник может вырвать кунай клавишей [G]. Без КД.");
        desc("kagemane",
                "Каге Мане но Дзюцу: тень ползёт по поверхности к врагу.\nПри соединении цель вынуждена повторять движения кастера (задержка 0.1 сек).\nЦель не может атаковать, использовать техники или уклоняться.\nАктивация 50 чакры. Поддержание 10 чакры/сек. Дальность 20 блоков.\nСильные цели сопротивляются. КД 5 сек после разрыва.");
        desc("kage_nui",
                "Каге Нуи но Дзюцу: тень находит цель, из неё вырастают 5 чёрных игл.\nИглы пронзают врага снизу — 5 × 20 = 100 урона магией.\nЦель пригвождена к земле на 5 секунд (не может двигаться и прыгать).\nАтаковать и использовать техники — можно.\nАктивация 100 чакры. Поддержание 5 чакры/сек. Дальность 15 блоков. КД 20 сек.");
    }

    /**
     * Nara tree: kagemane is the root. kagemane_shuriken and kage_kubi_shibari both pass
     * kagemaneNode as parent, forming a fork, and kage_nui then koka_kumo_yuri continue from
     * kage_kubi_shibari. Ids are kept in locals so each child names exactly its parent's id.
     */
    private static void naraBranches() {
        ResourceLocation kagemaneNode = nodeId("clan/nara/kage", "kagemane");
        add(new SkillTreeNode(kagemaneNode, skillId("kagemane"), SkillTreeSection.CLAN, "nara", "Теневое подражание", 80, 135, null,
                new SkillRequirement(0, 5, 0, 5, 1, 1)));
        ResourceLocation kageShurikenNode = nodeId("clan/nara/kage", "kagemane_shuriken");
        add(new SkillTreeNode(kageShurikenNode, skillId("kagemane_shuriken"), SkillTreeSection.CLAN, "nara", "Теневое подражание сюрикена", 80, 305, kagemaneNode,
                new SkillRequirement(0, 8, 0, 8, 3, 1)));
        ResourceLocation kubishibariNode = nodeId("clan/nara/kage", "kage_kubi_shibari");
        add(new SkillTreeNode(kubishibariNode, skillId("kage_kubi_shibari"), SkillTreeSection.CLAN, "nara", "Теневое удушение", 250, 135, kagemaneNode,
                new SkillRequirement(0, 8, 0, 8, 5, 2)));
        ResourceLocation kageNuiNode = nodeId("clan/nara/kage", "kage_nui");
        add(new SkillTreeNode(kageNuiNode, skillId("kage_nui"), SkillTreeSection.CLAN, "nara", "Теневые иглы", 420, 135, kubishibariNode,
                new SkillRequirement(0, 12, 0, 12, 8, 2)));
        ResourceLocation kokaKumoYuriNode = nodeId("clan/nara/kage", "koka_kumo_yuri");
        add(new SkillTreeNode(kokaKumoYuriNode, skillId("koka_kumo_yuri"), SkillTreeSection.CLAN, "nara", "Черная паучья лилия", 590, 135, kageNuiNode,
                new SkillRequirement(0, 15, 0, 15, 10, 2)));
    }

    /**
     * Uchiha tree: the 1tomoe milestone is a root whose skill is UCHIHA_STAGE_1. Fireball and copy
     * both take it as parent, and the 2tomoe milestone takes fireballNode as its parent argument.
     */
    private static void uchihaBranches() {
        ResourceLocation tomoe1 = nodeId("clan/uchiha/milestone", "1tomoe");
        add(new SkillTreeNode(tomoe1, UCHIHA_STAGE_1, SkillTreeSection.CLAN, "uchiha", "1 Томоэ", 80, 210, null,
                new SkillRequirement(0, 0, 0, 0, 0, 0)));
        ResourceLocation fireballNode = nodeId("clan/uchiha/1tomoe", "uchiha_great_fireball");
        add(new SkillTreeNode(fireballNode, skillId("uchiha_great_fireball"), SkillTreeSection.CLAN, "uchiha", "Великий Огненный Шар", 250, 135, tomoe1,
                new SkillRequirement(0, 5, 0, 5, 1, 1)));
        ResourceLocation copyNode = nodeId("clan/uchiha/1tomoe", "sharingan_copy");
        add(new SkillTreeNode(copyNode, skillId("sharingan_copy"), SkillTreeSection.CLAN, "uchiha", "Техника Копирования", 250, 305, tomoe1,
                new SkillRequirement(0, 5, 0, 8, 1, 1)));
        // This is the only node built with an extra trailing argument after the requirement
        // (copyNode), so it references both first-stage techniques rather than just the fireball.
        add(new SkillTreeNode(nodeId("clan/uchiha/milestone", "2tomoe"), UCHIHA_STAGE_2, SkillTreeSection.CLAN, "uchiha", "2 Томоэ", 420, 210,
                fireballNode, new SkillRequirement(0, 10, 0, 10, 2, 2), copyNode));
    }

    /**
     * Builds two independent roots with null parent. The kikaichu line runs bosui_no_jin,
     * mushi_kame_no_jutsu, mushi_kame_cocoon_jutsu, mushitatsumaki. In the rinkaichu line,
     * mushi_bunshin_no_jutsu and rinkaichu_cloud both branch from rinkaichu_bite, and
     * kodoku_no_jutsu follows rinkaichu_cloud.
     */
    private static void aburameBranches() {
        ResourceLocation kikaichuFirst = nodeId("clan/aburame/kikaichu", "bosui_no_jin");
        add(new SkillTreeNode(kikaichuFirst, skillId("bosui_no_jin"), SkillTreeSection.CLAN, "aburame", "Осевое построение", 80, 135, null,
                new SkillRequirement(0, 5, 0, 5, 1, 1)));
        ResourceLocation mushiKame = nodeId("clan/aburame/kikaichu", "mushi_kame_no_jutsu");
        add(new SkillTreeNode(mushiKame, skillId("mushi_kame_no_jutsu"), SkillTreeSection.CLAN, "aburame", "Сфера насекомых", 250, 135, kikaichuFirst,
                new SkillRequirement(0, 10, 0, 10, 2, 1)));
        add(new SkillTreeNode(nodeId("clan/aburame/kikaichu", "mushi_kame_cocoon_jutsu"), skillId("mushi_kame_cocoon_jutsu"), SkillTreeSection.CLAN, "aburame",
                "Жучиный кокон", 420, 135, mushiKame, new SkillRequirement(0, 15, 0, 15, 3, 1)));
        // The parent id is rebuilt with nodeId() instead of held in a local. This works because
        // ResourceLocation equality compares namespace and path, so the same group and key give an
        // equal id.
        add(new SkillTreeNode(nodeId("clan/aburame/kikaichu", "mushitatsumaki"), skillId("mushitatsumaki"), SkillTreeSection.CLAN, "aburame", "Торнадо насекомых", 590, 135,
                nodeId("clan/aburame/kikaichu", "mushi_kame_cocoon_jutsu"), new SkillRequirement(0, 25, 0, 25, 5, 1)));

        ResourceLocation rinkaichuFirst = nodeId("clan/aburame/rinkaichu", "rinkaichu_bite");
        add(new SkillTreeNode(rinkaichuFirst, skillId("rinkaichu_bite"), SkillTreeSection.CLAN, "aburame", "Ядовитые жуки", 80, 305, null,
                new SkillRequirement(0, 5, 0, 5, 1, 1)));
        add(new SkillTreeNode(nodeId("clan/aburame/rinkaichu", "mushi_bunshin_no_jutsu"), skillId("mushi_bunshin_no_jutsu"), SkillTreeSection.CLAN, "aburame",
                "Клон из нано-насекомых", 250, 390, rinkaichuFirst, new SkillRequirement(0, 10, 0, 10, 2, 1)));
        ResourceLocation rinkaichuCloud = nodeId("clan/aburame/rinkaichu", "rinkaichu_cloud");
        add(new SkillTreeNode(rinkaichuCloud, skillId("rinkaichu_cloud"), SkillTreeSection.CLAN, "aburame", "Ядовитое облако", 250, 305, rinkaichuFirst,
                new SkillRequirement(0, 10, 0, 10, 2, 1)));
        add(new SkillTreeNode(nodeId("clan/aburame/rinkaichu", "kodoku_no_jutsu"), skillId("kodoku_no_jutsu"), SkillTreeSection.CLAN, "aburame",
                "Банка с ядом", 420, 305, rinkaichuCloud, new SkillRequirement(0, 15, 0, 15, 3, 1)));
    }

    /**
     * Builds a linear chain: each node's parent is the previous node's id, and the first gets
     * null. Each skills entry is a {key, display name} pair, and element is stored on every node
     * as well as folded into the group.
     */
    private static void chain(SkillTreeSection section, String element, String[][] skills, SkillRequirement[] reqs) {
        ResourceLocation parent = null;
        for (int i = 0; i < skills.length; i++) {
            String key = skills[i][0];
            // The group is section.key() alone when element is blank, otherwise section.key() +
            // "/" + element. With element "fire" and key "fire_dragon", the id path becomes
            // tree/<section key>/fire/fire_dragon.
            ResourceLocation nodeId = nodeId(section.key() + (element.isBlank() ? "" : "/" + element), key);
            // The two ints zig-zag, moving 120 per step and alternating 45 above and below 210:
            // i=0 gives 80 and 165, i=1 gives 200 and 255, i=2 gives 320 and 165.
            add(new SkillTreeNode(nodeId, skillId(key), section, element, skills[i][1], 80 + i * 120,
                    210 + (i % 2 == 0 ? -45 : 45), parent, reqs[Math.min(i, reqs.length - 1)]));
            // This must follow add() so the next iteration links to the node just added.
            parent = nodeId;
        }
    }

    /**
     * A repeated id replaces the earlier node. As LinkedHashMap does on re-insert, the entry keeps
     * its first insertion position in iteration order.
     */
    private static void add(SkillTreeNode node) {
        NODES.put(node.id(), node);
    }

    /**
     * The path is "tree/" + group + "/" + key, and group may itself contain slashes, e.g.
     * "clan/nara/kage". ResourceLocation rejects characters outside its allowed path set, and an
     * exception here would abort class initialization.
     */
    private static ResourceLocation nodeId(String group, String key) {
        return new ResourceLocation("shukakureborn", "tree/" + group + "/" + key);
    }

    /**
     * Uses the bare key as the path, the same form desc() uses, so a node's skill id and its
     * description entry match for the same key.
     */
    private static ResourceLocation skillId(String key) {
        return new ResourceLocation("shukakureborn", key);
    }
}
